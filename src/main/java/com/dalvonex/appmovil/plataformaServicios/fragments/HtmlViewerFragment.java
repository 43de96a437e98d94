/*
 * Shows an HTML page in a WebView, taking it either from a string resource or from the content
 * service, as chosen by the arguments that one of the two getInstance factories writes. onCreate
 * copies language, encoding and the viewport flag from those arguments, and onCreateView inflates
 * the layout once and starts the load. Both load paths store an HtmlContent in the shared content
 * field before buildPage renders it. buildPage puts the content's styles before its body, reports
 * the title to a host that implements Listener, and loads the result against the app's assets
 * folder.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.HtmlContent;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class HtmlViewerFragment extends Fragment
{
    /**
     * Argument keys; CONTENT_ID holds an int resource id for resource pages and a String for
     * service pages, so it must be read with the getter that matches CONTENT_TYPE.
     */
    public static final String CONTENT_ID = "sourceID";
    public static final String CONTENT_TYPE = "sourceType";
    public static final String CONTENT_LANGUAGE = "language";
    public static final String CONTENT_ENCODING = "encoding";
    public static final String WITH_FIXED_VIEWPORT = "withFixedViewPort";

    public static final String CONTENT_ENCODING_UTF_8 = "utf-8";
    public static final String LANGUAGE_ES = "es";
    public static final String DEFAULT_BASE_URL = "file:///android_asset/";

    /**
     * Values of CONTENT_TYPE; onCreate uses -1 to mark a fragment created without arguments, and
     * onCreateView then loads nothing.
     */
    public static final int CONTENT_TYPE_RESOURCE = 0;
    public static final int CONTENT_TYPE_SERVICE = 1;

    private int contentType;
    private String contentLanguage;
    private String contentEncoding;
    private boolean withFixedViewPort;

    private Listener listener;
    private ProgressBar progressBar;
    private WebView webView;
    private HtmlContent content;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Obtenemos los argumentos
        if(getArguments() != null)
        {
            // A bundle without a type reads as 0, the resource type; a missing language or
            // encoding falls back to "es" and "utf-8", the same defaults the factories give null
            // inputs.
            contentType = getArguments().getInt(CONTENT_TYPE);
            contentLanguage = getArguments().getString(CONTENT_LANGUAGE, LANGUAGE_ES);
            contentEncoding = getArguments().getString(CONTENT_ENCODING, CONTENT_ENCODING_UTF_8);
            withFixedViewPort = getArguments().getBoolean(WITH_FIXED_VIEWPORT, false);
        }
        else
        {
            contentType = -1;
        }

        // The title callback is optional: a host that doesn't implement Listener leaves listener
        // null and buildPage skips the title.
        if(getActivity() instanceof Listener)
        {
            this.listener = (Listener) getActivity();
        }
    }

    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated view is kept in a field and returned on later calls, so when the fragment's
        // view is recreated the page is not fetched or rendered again.
        if(view != null)
        {
            return view;
        }

        view = inflater.inflate(R.layout.html_viewer_layout, container, false);

        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.progressBar);
        if(getContext() != null)
        {
            progressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
        }

        // Cargamos el contenido
        if(contentType != -1 && getArguments() != null)
        {
            // The content id is read with getInt or getString to match how the chosen factory
            // stored it; any other type loads nothing.
            switch(contentType)
            {
                case CONTENT_TYPE_RESOURCE:
                    loadContentFromResource(getArguments().getString(CONTENT_LANGUAGE, LANGUAGE_ES), getArguments().getString(CONTENT_ENCODING, CONTENT_ENCODING_UTF_8),
                            getArguments().getInt(CONTENT_ID), true);
                    break;

                case CONTENT_TYPE_SERVICE:
                    String contentID = getArguments().getString(CONTENT_ID);

                    loadContentFromService(getArguments().getString(CONTENT_LANGUAGE, LANGUAGE_ES), getArguments().getString(CONTENT_ENCODING, CONTENT_ENCODING_UTF_8),
                            getArguments().getString(CONTENT_ID), true);
                    break;
            }
        }

        return view;
    }

    /**
     * Builds content at once from the string resource contentID, with no request; the service
     * failure path also uses it to show the error text. Non-null language and encoding replace the
     * stored ones.
     */
    private void loadContentFromResource(String language, String encoding, int contentID, boolean composePageAfterLoad)
    {
        contentType = CONTENT_TYPE_RESOURCE;
        if(language != null) this.contentLanguage = language;
        if(encoding != null) this.contentEncoding = encoding;

        content = new HtmlContent();
        content.setBody(getString(contentID));

        if(composePageAfterLoad)
        {
            buildPage();
        }
    }

    /**
     * Requests the page asynchronously and shows the progress bar until the callback runs. A null
     * methodType calls getNovedades, any other value asks getHtmlContent for that page, both in
     * contentLanguage as just updated from the argument.
     */
    private void loadContentFromService(String language, String encoding, String methodType, boolean composePageAfterLoad)
    {
        contentType = CONTENT_TYPE_SERVICE;
        if(language != null) this.contentLanguage = language;
        if(encoding != null) this.contentEncoding = encoding;

        progressBar.setVisibility(View.VISIBLE);
        Call<HtmlContent> serviceHtmlContent;
        ContentAPI restContentClient = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT);
        if(methodType == null)
        {
            serviceHtmlContent = restContentClient.getNovedades(contentLanguage);
        }
        else
        {
            serviceHtmlContent = restContentClient.getHtmlContent(contentLanguage, methodType);
        }

        serviceHtmlContent.enqueue(new BaseCallback<HtmlContent>(getActivity())
        {
            @Override
            public void success(Call<HtmlContent> call, Response<HtmlContent> response)
            {
                // The body may be null, in which case buildPage returns at once and the WebView
                // keeps what it showed before.
                content = response.body();

                if(composePageAfterLoad)
                {
                    buildPage();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void fail(Call<HtmlContent> call, Throwable throwable)
            {
                // A fragment removed while its call ran (the one restored and then replaced when
                // the screen is recreated) has no context left to read the error text from.
                if(!isAdded()) return;

                // Replaces the missing page with the error message string resource and renders it.
                loadContentFromResource(contentLanguage, contentEncoding, R.string.error_loading_html_content, composePageAfterLoad);
                if(composePageAfterLoad)
                {
                    buildPage();
                }

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void buildPage()
    {
        // Relative links, images and style sheets in the HTML resolve against the app's assets
        // folder.
        buildPage(DEFAULT_BASE_URL, null);
    }

    private void buildPage(String baseUrl, Map<String, String> placeholders)
    {
        // Nothing is rendered until a load path has stored content.
        if(content == null) return;

        // Cogemos el título de la página
        if(listener != null)
        {
            listener.getTitle(content.getTitle());
        }

        // Añadimos los estilos
        String html = content.getStyles() + content.getBody();

        // Modificamos el contenido si hay variables
        if(placeholders != null && !placeholders.isEmpty())
        {
            html = buildContent(html, placeholders);
        }

        if(baseUrl != null)
        {
            // The encoding goes both into the MIME type and into the encoding argument, so the
            // WebView decodes the text with it.
            webView.loadDataWithBaseURL(baseUrl, html, "text/html; charset=" + contentEncoding, contentEncoding, null);
        }
        else
        {
            webView.loadData(html, "text/html; charset=" + contentEncoding, contentEncoding);
        }

        // Características adicionales
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // With a fixed viewport the WebView lays the page out at its declared width and zooms out
        // so it fits the screen.
        if (withFixedViewPort) {
            webView.getSettings().setMixedContentMode(0);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
    }

    /**
     * Replaces every literal occurrence of each key with its value, in the map's iteration order,
     * so a value holding another key may be replaced again; for example {"{km}" to "12"} turns
     * "Total {km} km" into "Total 12 km".
     */
    private String buildContent(String body, Map<String, String> placeholders)
    {
        String newContent = body;

        for(Map.Entry<String, String> placeholder : placeholders.entrySet())
        {
            newContent = newContent.replace(placeholder.getKey(), placeholder.getValue());
        }

        return newContent;
    }

    /**
     * Creates a fragment for a string-resource page; contentId must be a string resource id, and
     * null language or encoding become "es" and "utf-8".
     */
    public static HtmlViewerFragment getInstance(String language, String encoding, int contentId, boolean withFixedViewPort)
    {
        Bundle arguments = new Bundle();
        arguments.putInt(CONTENT_TYPE, CONTENT_TYPE_RESOURCE);
        arguments.putString(CONTENT_LANGUAGE, language != null ? language : LANGUAGE_ES);
        arguments.putString(CONTENT_ENCODING, encoding != null ? encoding : CONTENT_ENCODING_UTF_8);
        arguments.putInt(CONTENT_ID, contentId);
        arguments.putBoolean(WITH_FIXED_VIEWPORT, withFixedViewPort);

        HtmlViewerFragment fragment = new HtmlViewerFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Creates a fragment for a service page; a null contentId makes the fragment call getNovedades
     * instead of asking for a named page.
     */
    public static HtmlViewerFragment getInstance(String language, String encoding, String contentId, boolean withFixedViewPort)
    {
        Bundle arguments = new Bundle();
        arguments.putInt(CONTENT_TYPE, CONTENT_TYPE_SERVICE);
        arguments.putString(CONTENT_ID, contentId);
        arguments.putString(CONTENT_LANGUAGE, language != null ? language : LANGUAGE_ES);
        arguments.putString(CONTENT_ENCODING, encoding != null ? encoding : CONTENT_ENCODING_UTF_8);
        arguments.putBoolean(WITH_FIXED_VIEWPORT, withFixedViewPort);

        HtmlViewerFragment fragment = new HtmlViewerFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    // region [ Listener ]

    public interface Listener
    {
        /**
         * Receives the title of the loaded content each time a page is rendered.
         */
        void getTitle(String pageTitle);
    }

    // endregion [ Listener ]
}
