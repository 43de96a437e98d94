/*
 * Builds and shows a full-window translucent dialog over a MenuActivity that hosts the pay banner,
 * slider and circle views. The (activity, paybt) constructor stores its inputs, sets up the window
 * and inflates the layout. It then wires the child views through loadView and shows itself.
 * Closing by the image only dismisses, while closing by the text also calls
 * session.showPayTutorial(true). The banner receives this dialog so its own click can dismiss it.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.tutorial;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.views.BannerPay;
import com.dalvonex.appmovil.plataformaServicios.pay.views.CirclePay;
import com.dalvonex.appmovil.plataformaServicios.pay.views.SliderPay;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

public class TutorialPay extends Dialog {

    public MenuActivity activity;
    public int layoutid=R.layout.pay_tutorial_activity;
    public View view;
    public View paybt;
    private View bt;
    private TextView tx_close;
    private SessionData session;
    private SliderPay sliderpay;
    private BannerPay banner;

    /**
     * Only applies the theme: activity, paybt, session and view stay null, and nothing is inflated
     * or shown.
     */
    public TutorialPay(MenuActivity activity, int themeResId) {
        super(activity, themeResId);
    }

    /**
     * Needs view, activity, paybt and session to be set already, so it must run after
     * setContentView and after the field assignments in the (activity, paybt) constructor.
     */
    private void loadView(){


        ImageView imgclose=(ImageView)view.findViewById(R.id.imgini);
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tx_close=(TextView)view.findViewById(R.id.tx_persistence_close);
        tx_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            session.showPayTutorial(true);
            dismiss();
            }
        });

        banner=((BannerPay) view.findViewById(R.id.img_banner_pay));
        // The banner reads activity from this dialog, so activity must be assigned before this
        // call.
        banner.setActivityFromDialog(this);

        sliderpay=((SliderPay) view.findViewById(R.id.pay_slider));
        sliderpay.setActivity(activity);
        ViewGroup lyrelbt=((ViewGroup)view);
        bt= LayoutInflater.from(activity).inflate(R.layout.bottom_main_menu_bip_button_item,null);
        CirclePay circlePay=(CirclePay)view.findViewById(R.id.pay_circle);
        circlePay.setReference(paybt);
        TrackableActivity.tolog(  " BTPAY X / Y "+bt.getX()+" "+bt.getY());
        TrackableActivity.tolog(  " BTPAY origin X / Y "+paybt.getX()+" "+paybt.getY());

    if (bt.getX()==paybt.getX() && bt.getY()==paybt.getY())
     {

        paybt.getX();

     }


    }
    public TutorialPay(MenuActivity activity,View paybt) {

        super(activity,R.style.Theme_Popup);

        this.activity=activity;
        this.paybt=paybt;
        session = SessionData.getInstance(activity);
        if (getWindow()!=null){ getWindow().setBackgroundDrawableResource(R.color.translucent_dark_90p);}
        // The dialog covers the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(layoutid);
        // The decor view is used as the root, so findViewById searches the whole window content.
        if (getWindow().getDecorView()!=null){ view = getWindow().getDecorView();}

        loadView();



        // Skips show() while the activity is finishing, since the dialog cannot attach to a window
        // that is going away.
        if (!this.activity.isFinishing()){show();}





    }
}
