/*
 * Full-screen popup that shows the savings information layout. The one-argument constructor does
 * all the work: it styles the window, inflates the content, wires the close icon and shows the
 * dialog at once.
 */
package com.dalvonex.appmovil.plataformaServicios.savings.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.savings.SavingsActivity;

public class SavingsInfo extends Dialog {
    public SavingsActivity activity;
    public View view;


    public int layoutid = R.layout.savings_info_popup;

    /**
     * Only applies the theme; it sets no activity, content or close handler.
     */
    public SavingsInfo(SavingsActivity mactivity, int themeResId) {
        super(mactivity, themeResId);
    }

    /**
     * Order matters: the content must be set before the decor view is read, and view must be set
     * before loadView runs, or findViewById is called on null.
     */
    public SavingsInfo(SavingsActivity mactivity) {
        this(mactivity, R.style.Theme_Popup);
        this.activity=mactivity;
        if(getWindow() != null)
            getWindow().setBackgroundDrawableResource(R.color.mgm_popup_back);
        this.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,android.view.WindowManager.LayoutParams.MATCH_PARENT);
        this.setContentView(layoutid);

        if(this.getWindow().getDecorView()!=null){
            view=this.getWindow().getDecorView();
        }

        this.loadView();
        // Showing is skipped while the activity is finishing, so no dialog is attached to a window
        // that is going away.
        if (!this.activity.isFinishing())
        {
            this.show();
        }
    }


    private void loadView(){
        // Finds the close icon in the decor view; clicking it dismisses the dialog.
        ImageView close = (ImageView)this.view.findViewById(R.id.imageView_close_popup);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SavingsInfo.this.dismiss();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
