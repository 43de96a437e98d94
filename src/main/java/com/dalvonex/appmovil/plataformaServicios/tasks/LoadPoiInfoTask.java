/*
 * Fills the activity's POI info panel with the selected point of interest and then animates the
 * panel to a fitting height. Setup happens in onPreExecute and the animation in onPostExecute,
 * both on the UI thread. The background step does no work.
 */
package com.dalvonex.appmovil.plataformaServicios.tasks;

import android.os.AsyncTask;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;

public class LoadPoiInfoTask extends AsyncTask<Void, Object, String> {
    private final MapsAroundMeActivity activity;
    private final ByDPoi selectedPoi;

    public LoadPoiInfoTask(MapsAroundMeActivity activity, ByDPoi selectedPoi) {
        this.activity = activity;
        this.selectedPoi = selectedPoi;
    }

    @Override
    public void onPreExecute() {
        // Runs before the background step, so the panel has its content when onPostExecute
        // measures it.
        this.activity.showPoiInfoLayoutLoadingView(false);

        this.activity.poiInfoFragment.setContent(this.selectedPoi, this.activity.getPoiTypeByFilter());
    }

    /**
     * Animates to the panel's measured height, capped at the default height. A 500 px panel with a
     * 300 px default goes to 300, and a 200 px panel goes to 200.
     */
    @Override
    public void onPostExecute(String result) {
        if (this.activity.poiInfoFragment.getView() != null) {
            if (this.activity.poiInfoFragment.getView().getHeight() > this.activity.getResources().getDimensionPixelSize(R.dimen.poi_layout_default_height)) {
                this.activity.performPoiLayoutAnimation(this.activity.getResources().getDimensionPixelSize(R.dimen.poi_layout_default_height));
            }
            else {
                this.activity.performPoiLayoutAnimation(this.activity.poiInfoFragment.getView().getHeight());
            }
        }
        else {
            // With no fragment view to measure, the default height is used.
            this.activity.performPoiLayoutAnimation(this.activity.getResources().getDimensionPixelSize(R.dimen.poi_layout_default_height));
        }
    }

    @Override
    public String doInBackground(Void... params) {
        // Nothing to compute; the result is ignored by onPostExecute.
        return "OK";
    }
}
