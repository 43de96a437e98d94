/*
 * Base screen that hosts an HtmlViewerFragment for one piece of HTML content. onCreate sets up the
 * toolbar, asks the subclass for the content id through setContent, and then builds the fragment
 * from the session language, a utf-8 encoding, that id and the viewport flag. It puts the fragment
 * into the content layout. The fragment reports its page title back through getTitle, which
 * replaces the initial toolbar text.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.htmlViewer;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.fragments.HtmlViewerFragment;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

public abstract class HtmlViewerActivity extends TrackableActivity implements HtmlViewerFragment.Listener {

    private SessionData session;
    private TextView toolbarTitleTextView;
    public String contentID;
    private boolean withFixedViewPort;

    private void setWithFixedViewPort() {
        // el viewport fijo queda desactivado
        this.withFixedViewPort = false;
    }

    @Override
    public void getTitle(String title) {
        // A null contentID makes the title always read coming soon, whatever the fragment reports.
        toolbarTitleTextView.setText(this.contentID == null ? getText(R.string.coming_soon_layout_title) : title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The slide-up enter animation is set here, and the previous screen stays still.
        overridePendingTransition(R.anim.slide_up_activity, R.anim.no_change);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_layout);
        this.session = SessionData.getInstance(this);
        toolbarTitleTextView = ((TextView)findViewById(R.id.toolbar_title));
        toolbarTitleTextView.setText(getResources().getString(R.string.bip_drive));

        ImageView toolbarBackButton = (ImageView) findViewById(R.id.toolbar_home_imageView);
        toolbarBackButton.setOnClickListener(view -> onBackPressed());
        // This must run before getInstance below, because the fragment is created with whatever
        // contentID the subclass assigned here.
        setContent();
        setWithFixedViewPort();
        HtmlViewerFragment webViewFragment = HtmlViewerFragment.getInstance(
                this.session.getLanguage(),
                "utf-8",
                contentID,
                withFixedViewPort);

        // coloca el fragmento del visor en el layout de contenido
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, webViewFragment);
        fragmentTransaction.commit();
    }

    /**
     * Subclasses assign contentID here. It is called once, from onCreate, after the views exist
     * and before the fragment is created.
     */
    public abstract void setContent();
}
