/*
 * Terms screen that always shows the general terms, ignoring any content id in the intent, and
 * reports its own tracking name.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.htmlViewer;

import com.dalvonex.appmovil.R;

public class TermsAndConditionsActivity extends GenericTermsAndConditionsActivity {

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.TermsAndConditionsActivity_trackingName);
    }

    @Override
    public void setContent() {
        contentID = CONTENT_TERMS_AND_CONDITIONS;
    }
}
