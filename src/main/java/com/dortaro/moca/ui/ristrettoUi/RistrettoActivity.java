/*
 * Hosts a Ristretto UI. On creation it parses a JSON UI description, builds the view tree through
 * RistrettoParser and renders it, which adds the root layout onto this activity with
 * addContentView. Failures raised as RistrettoException are logged and close the activity. JSON
 * parse errors are only printed and leave the activity open with no Ristretto content.
 */
package com.dortaro.moca.ui.ristrettoUi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dortaro.moca.ui.ristrettoUi.ui.Content;
import com.dortaro.moca.utils.logger.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RistrettoActivity extends Activity {
    public static final String RISTRETTO_UI_INTENT_KEY = "ristrettoUI";
    private boolean click = true;
    private PopupWindow popUp;
    private LinearLayout wrapperLayout;

    private void finishWithError(String errorMessage) {
        finishWithError(errorMessage, null);
    }

    /**
     * finish only requests that the activity close, so statements after this call in the caller,
     * such as onCreate's stack trace print, still run.
     */
    private void finishWithError(String errorMessage, JSONException e) {
        MLog.e(errorMessage, e);
        finish();
    }

    private void initInitialLayout() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
    }

    private void renderRistrettoContent(Content content) {
        initInitialLayout();
    }

    private void renderRistrettoView(Intent intent) throws RistrettoException {
        // The description is a single fullscreen vertical root container holding a horizontal row
        // of two buttons and a container with a header image; the first button's click calls the
        // "openUrl" runnable.
        String content = "{\"$ristrettoUi\":{\"uiComponents\":[{\"@type\":\"root\",\"id\":\"mainContainer\",\"items\":[{\"@type\":\"container\",\"id\":\"buttons\",\"items\":[{\"@type\":\"button\",\"events\":{\"$onClick\":{\"args\":{\"openInExternalWebBrowser\":true,\"url\":\"https://reddit.com/r/modernwarfare\"},\"internalCall\":\"openUrl\"}},\"id\":\"okButton\",\"label\":{\"@type\":\"textView\",\"id\":\"okButtonText\",\"text\":\"something\"},\"style\":{},\"weight\":\"1\"},{\"@type\":\"button\",\"id\":\"closeButton\",\"label\":{\"@type\":\"textView\",\"id\":\"closeButtonText\",\"text\":\"Close\"},\"style\":{},\"weight\":\"1\"}],\"stackOrientation\":\"horizontal\",\"weight\":\"6\"},{\"@type\":\"container\",\"id\":\"headerImageContainer\",\"items\":[{\"@type\":\"image\",\"id\":\"headerImage\",\"scaleMode\":\"auto\",\"style\":{\"height\":\"30%\",\"width\":\"90%\"},\"url\":\"https://picsum.photos/200/300\"}],\"weight\":\"4\"}],\"stackOrientation\":\"vertical\",\"style\":{\"background\":\"#000000\",\"borderRadius\":10,\"height\":\"20%\",\"strokeColor\":\"#FFFFFF\",\"strokeWidth\":2,\"width\":\"99%\"},\"windowFormat\":\"fullscreen\"}]}}";


        try {
             RistrettoUi ristrettoView = RistrettoParser.viewFromJson(this, new JSONObject(content));
             ristrettoView.render();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the display with a green LinearLayout whose size is taken in raw pixels from the
     * display metrics, and stacks it over any existing content with addContentView.
     */
    private void testCode() {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        params.height = displayMetrics.heightPixels;
        params.width = displayMetrics.widthPixels;
        layout.setLayoutParams(params);

        layout.setBackgroundColor(Color.parseColor("#00FF00"));
        this.addContentView(layout, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Rendering happens inside onCreate, so the Ristretto views are attached before the
            // activity is first shown.
            renderRistrettoView(getIntent());
        } catch (RistrettoException e) {
            // Any RistrettoException, whether from parsing or from rendering, ends up here.
            finishWithError("Unable to render RistrettoUI. Intent not found.");

            e.printStackTrace();
        }

    }
}
