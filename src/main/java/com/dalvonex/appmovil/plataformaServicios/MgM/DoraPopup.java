/*
 * Builds and shows a full-screen dialog for users whose profile cannot use the discount code, laid
 * out from a fixed layout and tinted with the host activity's personalization colors. The public
 * constructor chains to the theme constructor, sets up the window, inflates the layout, fills it
 * in loadView and shows itself unless the activity is finishing. The primary button opens the
 * upgrade promotions screen. The secondary label depends on isInvitation: it either shares the
 * code through the activity or just closes.
 */
package com.dalvonex.appmovil.plataformaServicios.MgM;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public class DoraPopup extends Dialog{
	/**
	 * Decor view of the dialog window, set before loadView, which looks up every child from it.
	 */
	public View view;
	public int layoutid = R.layout.mgm_dora_popup_layout;
	public MgMDiscountsActivity activity;
	private Dialog dialog;
	/**
	 * Selects the secondary action: true shares the code, false only closes.
	 */
	public boolean isInvitation;

	public DoraPopup(MgMDiscountsActivity activity, boolean isInvitation) {
		// Theme 0 makes Dialog use the context's default dialog theme.
		this(activity, 0);
		this.activity = activity;
		this.isInvitation = isInvitation;
		// Aplicamos estilos
		if (getWindow()!=null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		// Ponemos layout de pantalla completa
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Must run before the decor view is read and loadView searches it for the title, message
		// and buttons.
		setContentView(layoutid);
		
		if (getWindow().getDecorView()!=null) {
			view = getWindow().getDecorView();
		}
		loadView();
		// Skips showing while the host is finishing, since its window can no longer take a dialog.
		if (!activity.isFinishing()) {
			show();
			
		}
		
	}
	
	

	/**
	 * Title and message strings are the same in both modes; only the secondary button's text and
	 * action differ.
	 */
	private void loadView() {
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView message = (TextView) view.findViewById(R.id.txhtmlpromo);
		
		Button planes = (Button) view.findViewById(R.id.promotional_layout_send);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// A radius far beyond a button's half-height gives it fully rounded ends.
		gradientDrawable.setCornerRadius(500);
		// Stroke width is 1 pixel.
		gradientDrawable.setStroke(1, activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());
		planes.setBackground(gradientDrawable);
		
		TextView comparti = (TextView) view.findViewById(R.id.promotional_layout_cancel);
		comparti.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
		String strttle = activity.getResources().getString(R.string.mgm_dora_popup_title);
		String strplanes = activity.getResources().getString(R.string.mgm_dora_popup_planes);
		String strmsg = activity.getResources().getString(R.string.mgm_dora_popup_msg_invitation);
		
		title.setText(strttle);
		message.setText(strmsg);
		planes.setText(strplanes);
		planes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NavigationHandler.startActivityAnimated(activity,UpgradePromotionsSelectionActivity.class,false);
				dismiss();
			}
		});
		
		// Each branch replaces the secondary button's listener, and both branches dismiss the
		// dialog after acting.
		if (isInvitation) {
			comparti.setText(activity.getResources().getString(R.string.mgm_dora_popup_compartir));
			comparti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.compartirCodigo();
					dismiss();
				}
			});
		}else {
			comparti.setText(activity.getString(R.string.cerrar));
			comparti.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
	}



	public DoraPopup(MgMDiscountsActivity activity, int themeResId) {
		super(activity, themeResId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
