/*
 * Picks which HTML content the shared viewer shows. The content id is read from the launching
 * intent's extras under CONTENT_ID_KEY, and the general terms are used only when the intent
 * carries no extras at all.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.htmlViewer;

import com.dalvonex.appmovil.R;

public class GenericTermsAndConditionsActivity extends HtmlViewerActivity {

    public static final String CONTENT_ID_KEY = "contentIdKey";
    public static final String CONTENT_TERMS_AND_CONDITIONS = "generales";
    public static final String CONTENT_LITE_TERMS_AND_CONDITIONS = "lite";
    public static final String CONTENT_SPLIT_TERMS_AND_CONDITIONS_PARENT = "splitPadre";
    public static final String CONTENT_SPLIT_TERMS_AND_CONDITIONS = "split";

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.GenericTermsAndConditionsActivity_trackingName);
    }

    @Override
    public void setContent() {
        if(getIntent() != null && getIntent().getExtras() != null){
            // If extras exist but lack this key, contentID becomes null, and the parent's getTitle
            // then shows the coming-soon title instead of the page title.
            contentID = getIntent().getExtras().getString(CONTENT_ID_KEY, null);
        }else{
            contentID = CONTENT_TERMS_AND_CONDITIONS;

        }

    }
}
