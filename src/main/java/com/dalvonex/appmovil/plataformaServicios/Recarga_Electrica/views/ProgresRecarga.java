/*
 * Replaces the contents of a TitledImageByD menu tile with a pulsing recharge indicator. The tile
 * is cleared, a charge_progress_view container sized to the tile's current width and height is
 * added, and the pulser layout is placed inside it. The ripple animation is then started and the
 * icon, tint, size and label are set, while the remaining-time text is hidden. getPulseview
 * returns the ripple view to callers.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.TitledImageByD;
import com.skyfishjy.library.RippleBackground;

public class ProgresRecarga {
    public View pulserrecarga;
    public int alto;
    public int ancho;
    public RippleBackground rippleBackgroundrecarga;
    public TitledImageByD item;
    public RecargaActiva recargaActiva;
    public MenuActivity menuActivity;
    public ProgresRecarga(TitledImageByD item, MenuActivity menuActivity) {
        this.menuActivity=menuActivity;
        this.item=item;
        this.item.removeAllViewsInLayout();

        LayoutInflater inflater = LayoutInflater.from(menuActivity);
        pulserrecarga = inflater.inflate(R.layout.pulser, null);
        if(pulserrecarga!=null){
            // Width and height come from the tile at construction time, so a tile that has not
            // been laid out yet reports 0 for both.
            this.ancho=this.item.getWidth();
            this.alto=this.item.getHeight();


            // The same layout params object is used both for the container inside the tile and for
            // the pulser inside the container.
            RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(ancho,alto);

            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.charge_progress_view,null);
            item.addView(vg,rellp);
            vg.addView(pulserrecarga,rellp);

            rippleBackgroundrecarga = (RippleBackground)pulserrecarga.findViewById(R.id.content);
            rippleBackgroundrecarga.setTranslationY(-4.f);
            rippleBackgroundrecarga.startRippleAnimation();

            ImageView IVsection = (ImageView)pulserrecarga.findViewById(R.id.imgsection);
            IVsection.setImageResource(R.drawable.charge_point_icon_1_5);
            // A null tint keeps the drawable's own colours, and an imageSize of 0 keeps the icon
            // size from the layout.
            ColorStateList imageColor = item.imageColor;
                if (imageColor != null) {
                    IVsection.setImageTintList(imageColor);
                }
            if (item.imageSize != 0) {
                ViewGroup.LayoutParams params = IVsection.getLayoutParams();
                params.height = params.width = item.imageSize;
            }
            TextView tvsection = ((TextView) pulserrecarga.findViewById(R.id.txsection));
            tvsection.setText(R.string.home_menu_item_recharge_points);
            tvsection.setAllCaps(true);
            tvsection.setPadding(10,0,10,0);

            TextView timeRecarga = (TextView) pulserrecarga.findViewById(R.id.txtimerestante);
            timeRecarga.setVisibility(View.GONE);

        }
    }

    public RippleBackground getPulseview() {
        return rippleBackgroundrecarga;
    }

    public void tolog(String s) {
    }
}
