/*
 * Base class for the fuel screens. On each restart it logs the shared static stateOperation flag,
 * and while that flag is true it calls finishActivity with request code 100101.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp;

import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

public class FuelBaseActivity extends BaseActivity {

    public static boolean stateOperation=false;

    public FuelBaseActivity(){
        super();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        tolog("ON RESTART " + getLocalClassName() + "  stateOperation " + stateOperation);
        if(stateOperation){
            finishActivity(100101);
        }

    }

    @Override
    public String getTrackableScreenName() {
        return "";
    }
}
