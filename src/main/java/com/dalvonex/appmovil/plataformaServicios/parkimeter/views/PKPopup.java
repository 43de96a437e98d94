/*
 * Shows a small popup with the validation-failure message and a close icon. The one-argument
 * constructor makes the window background transparent, sets full width with wrapped height,
 * inflates the parking popup layout, wires the close icon and shows itself unless the activity is
 * finishing. The three-argument constructor only passes the theme and stores a layout id, so no
 * view is inflated and nothing is shown.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

public class PKPopup extends Dialog {

    public BaseActivity activity;

    public View view;
    public boolean isnotification;
    public boolean exit;

    private int vistanumber = R.layout.parking_popup_layout;

    public PKPopup(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        // get window backgroud with alpha
        if ( getWindow() != null){
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // get layout
        setContentView(vistanumber);
        // The title and close icon are found through the decor view, which holds the content set
        // just above.
        if(getWindow().getDecorView()!=null)
        {
            this.view = getWindow().getDecorView();
        }
        loadView();
        // A dialog cannot attach to an activity that is finishing, so showing is skipped in that
        // case.
        if(!this.activity.isFinishing()){
            show();
        }
    }

    public PKPopup(Context context, int theme, int vistanumber) {
        super(context, theme);
        // Only records the layout id. loadView is not called, and activity and view stay null.
        this.vistanumber = vistanumber;
    }

    // load info
    private void loadView(){

        String title = this.activity.getResources().getString(R.string.pk_msg_fail_validation);
        TextView tv = (TextView) this.view.findViewById(R.id.dialog_title_pk);
        // setTextSize(float) uses scaled pixels, so 15 follows the user's font-size setting.
        tv.setTextSize(15);
        tv.setText(title);
        ImageView imageView_close = (ImageView) this.view.findViewById(R.id.imageView_close_popup_pk);
        imageView_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PKPopup.this.dismiss();
            }
        });

    }
}
