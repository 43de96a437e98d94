/*
 * Shows a popup inside a MenuActivity with a title and subtitle taken from a NotificationScreen,
 * and hides it 5000 ms later. setNotification fills the two text views and calls show, which does
 * nothing unless the activity's hasBipPayEnabled flag is true. One hideAction runnable is reused,
 * so each show can cancel the hide that is still pending.
 */
package com.dalvonex.appmovil.plataformaServicios.MgM;

import android.view.View;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.utils.NotificationScreen;

public class MgMPopupHome {

    private final MenuActivity activity;

    private View popup;
    private TextView tit,stit;
    private NotificationScreen not;
    /**
     * One instance for the popup's whole life, so that removeCallbacks can match the runnable that
     * was posted.
     */
    private final Runnable hideAction = new ActionNotShow();
    public MgMPopupHome(MenuActivity act) {

        this.activity = act;

        popup = act.findViewById(R.id.mgm_popup);

        tit = (TextView) popup.findViewById(R.id.tx_mgm_tit);
        stit = (TextView) popup.findViewById(R.id.tx_mgm_stit);
        // Starts hidden until show runs.
        popup.setVisibility(View.GONE);

    }
    private void tolog(String tx){
        TrackableActivity.tolog("MGM POPUP " + tx);
    }

    /**
     * The notification is stored before the checks; with textos {"A"} the title becomes "A" and
     * the subtitle "", while a null or empty array shows nothing.
     */
    public void setNotification(NotificationScreen not) {
        tolog(" MGM setNotification "+not.toString());
        this.not = not;

        if(not.getTextos()==null||not.getTextos().length<=0||popup==null){
            return;
        }

        tit.setText(not.getTextos()[0]);
        stit.setText(not.getTextos().length > 1 ? not.getTextos()[1] : "");

        show();

    }

    public void show() {

        tolog("show init");

        if(!activity.hasBipPayEnabled){
            tolog("show not enabled");
            return;
        }

        if(popup!=null){
            popup.setVisibility(View.VISIBLE);
            // Each call replaces any pending hide with one 5000 ms later.
            popup.removeCallbacks(hideAction);
            popup.postDelayed(hideAction, 5000);
            tolog("show visible");
        }else{
            tolog("show null");
        }


    }

    /**
     * An inner class so that it can reach popup; its private constructor means only this class
     * creates it.
     */
    public class ActionNotShow implements Runnable {
        private ActionNotShow(){}

        public void run() {
            if(popup!=null){
                popup.setVisibility(View.GONE);
            }
            tolog("show end");
        }
    }
}
