/*
 * Turns a JSON description of a Ristretto UI into a tree of View objects rooted at a
 * RistrettoInternalView. viewFromJson reads the first entry of "uiComponents" as the root, and
 * itemsForArray and ristrettoViewFromJson recurse through "items", choosing a builder for each
 * element by its "@type". Each builder layers the element's optional "style" object over a fresh
 * DefaultStyle. Button events become callbacks that, when fired, call a named runnable through the
 * shared RistrettoContext. Missing required keys surface as JSONException, while unknown types and
 * unsupported events are logged and skipped.
 */
package com.dortaro.moca.ui.ristrettoUi;

import android.app.Activity;

import com.dortaro.moca.ui.ristrettoUi.style.Style;
import com.dortaro.moca.ui.ristrettoUi.ui.Button;
import com.dortaro.moca.ui.ristrettoUi.ui.Container;
import com.dortaro.moca.ui.ristrettoUi.ui.Image;
import com.dortaro.moca.ui.ristrettoUi.ui.TextView;
import com.dortaro.moca.ui.ristrettoUi.ui.View;
import com.dortaro.moca.utils.JsonUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RistrettoParser {
    public final static String UI_BUTTON_TYPE = "button";
    public final static String UI_TEXT_VIEW_TYPE = "textView";
    public final static String UI_IMAGE_TYPE = "image";
    public final static String UI_CONTAINER_TYPE = "container";
    public final static String UI_STARS_TYPE = "stars";
    public final static String UI_TYPE = "@type";
    public final static String ID_FIELD = "id";
    public final static String STACK_ORIENTATION_FIELD = "stackOrientation";
    public static final String CONTAINER_ITEMS_FIELD = "items";
    public static final String STYLE_TYPE = "style";
    public static final String TEXT_FIELD_KEY = "text";
    public static final String WINDOW_FORMAT_FIELD = "windowFormat";

    /**
     * Always returns an events object, empty when the element has no "events", so buttons never
     * receive null. Each key is handed to setEventFunction, which keeps only the events it
     * recognizes.
     */
    private static RistrettoUIEvents uiEventsFromJson(JSONObject jEvents, RistrettoContext ristrettoContext) {
        RistrettoUIEvents events = new RistrettoUIEvents(ristrettoContext);

        if (jEvents == null) {
            return events;
        }

        Iterator<String> stringIterator = jEvents.keys();

        while (stringIterator.hasNext()) {
            String eventName = stringIterator.next();

            setEventFunction(events, jEvents, eventName);
        }

        return events;
    }

    /**
     * Runs at click time, not at parse time, so a missing "internalCall" is only logged when the
     * button is pressed. Each argument value is converted to a string, so
     * {"openInExternalWebBrowser": true} reaches the runnable as "true". The runnable's result is
     * discarded.
     */
    protected static Void runEventFunction(JSONObject eventFunction, View originView) {
        try {
            originView.getContext().run(
                    eventFunction.getString("internalCall"),
                    JsonUtils.jsonToMap(eventFunction.optJSONObject("args")).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> String.valueOf(e.getValue())))
            );
        } catch (JSONException e) {
            MLog.e("Unable to parse Event Function: " + e.getMessage());
        }
        return null;
    }

    /**
     * An event whose value is not a JSON object is logged and skipped. Only "$onClick" is
     * recognized, and its callback captures the raw event JSON, so the arguments are read again
     * each time it fires.
     */
    private static void setEventFunction(RistrettoUIEvents events, JSONObject jEvents, String eventName) {
        JSONObject jEvent = jEvents.optJSONObject(eventName);

        if(jEvent == null) {
            MLog.e("Event for key " + eventName + " Not found. ");
            return;
        }

        switch (eventName) {
            case "$onClick":
                events.setOnClickEvent(originView -> runEventFunction(jEvent, originView));
                break;

            default:
                MLog.e("Unsupported event " + eventName);
        }
    }

    /**
     * Returns null, so "stars" entries are dropped by itemsForArray.
     */
    private static View starsFromJson(RistrettoContext ristrettoContext, JSONObject jRoot, Style parentStyle) {
        return null;
    }

    private static TextView textViewFromJson(RistrettoContext ristrettoContext, JSONObject jRoot, Style parentStyle) throws JSONException {
        // The type check matters for button labels, which arrive here without going through the
        // "@type" dispatch; a label of any other type is logged and yields null. "text" and "id"
        // are required.
        if (!jRoot.getString(UI_TYPE).equals(UI_TEXT_VIEW_TYPE)) {
            MLog.e("Unable to parse text view. Incorrect type");
            return null;
        }

        String text = jRoot.getString(TEXT_FIELD_KEY);
        String id = jRoot.getString(ID_FIELD);
        Style style = extractStyleFromJson(jRoot, new DefaultStyle());

        return new TextView(ristrettoContext, id, text, style);
    }

    /**
     * "label" is required and is parsed as a text view, while "events" is optional; the button's
     * style comes only from its own "style" key.
     */
    private static View buttonFromJson(RistrettoContext ristrettoContext, JSONObject jRoot, Style parentStyle) throws JSONException {
        String id = jRoot.getString(ID_FIELD);
        TextView buttonLabel = textViewFromJson(ristrettoContext, jRoot.getJSONObject("label"), parentStyle);
        RistrettoUIEvents events = uiEventsFromJson(jRoot.optJSONObject("events"), ristrettoContext);
        Style style = extractStyleFromJson(jRoot, new DefaultStyle());

        return new Button(ristrettoContext, id, buttonLabel, style, events);
    }

    private static Container containerFromJson(RistrettoContext ristrettoContext, JSONObject jRoot, Style parentStyle) throws JSONException, RistrettoException {
        // Children are parsed before this container's id and style, so a malformed child fails
        // first; the incoming parent style is forwarded to the children.
        List<View> items = itemsForArray(ristrettoContext, jRoot.getJSONArray(CONTAINER_ITEMS_FIELD), parentStyle);
        String id = jRoot.getString(ID_FIELD);
        Style style = extractStyleFromJson(jRoot, new DefaultStyle());

        // A missing "stackOrientation" reaches fromString as the empty string, not null.
        Container.StackOrientation stackOrientation = Container.StackOrientation.fromString(jRoot.optString(STACK_ORIENTATION_FIELD));

        return new Container(ristrettoContext, id, items, style, stackOrientation);
    }

    private static View imageFromJson(RistrettoContext ristrettoContext, JSONObject jRoot, Style parentStyle) throws JSONException {
        // The type is checked again, then "id" and "url" are required; a missing "scaleMode"
        // reaches fromString as "".
        if (!jRoot.getString(UI_TYPE).equals(UI_IMAGE_TYPE)) {
            MLog.e("Unable to parse image view. Incorrect type");
            return null;
        }

        String id = jRoot.getString(ID_FIELD);
        Style style = extractStyleFromJson(jRoot, new DefaultStyle());

        String src = jRoot.getString("url");
        Image.ScaleMode scaleMode = Image.ScaleMode.fromString(jRoot.optString("scaleMode"));

        return new Image(ristrettoContext, id, style, scaleMode, src);
    }

    /**
     * Each key of the style object becomes a prop on a new Style built from referenceStyle, with
     * its value read as a string; a value that cannot be read this way aborts the whole style with
     * a JSONException.
     */
    private static Style loadPropsFromJson(JSONObject jItem, Style referenceStyle) throws JSONException {
        Style newStyle = new Style(referenceStyle);
        Iterator<String> stringIterator = jItem.keys();

        while (stringIterator.hasNext()) {
            String propName = stringIterator.next();
            String propValue = jItem.getString(propName);

            newStyle.addProp(propName, propValue);
        }

        return newStyle;
    }

    private static List<View> itemsForArray(
            RistrettoContext ristrettoContext,
            JSONArray jItems,
            Style parentStyle) throws JSONException, RistrettoException {
        ArrayList<View> itemList = new ArrayList<>();

        // Entries are cast to JSONObject, so a non-object entry throws ClassCastException. Null
        // results are skipped, so [image, stars, container] yields two views, and an empty array
        // yields an empty list.
        for (int i = 0; i < jItems.length(); i++) {
            JSONObject jItem = (JSONObject) jItems.get(i);

            View view = ristrettoViewFromJson(ristrettoContext, jItem, parentStyle);

            if (view != null) {
                itemList.add(view);
            }
        }

        return itemList;
    }

    private static View ristrettoViewFromJson(RistrettoContext ristrettoContext, JSONObject jItem, Style parentStyle) throws JSONException, RistrettoException {
        // A missing "@type" throws JSONException, while an unrecognized type is logged and yields
        // null.
        String uiComponentType = jItem.getString(UI_TYPE);
        View view;

        switch (uiComponentType) {
            case UI_IMAGE_TYPE:
                view = imageFromJson(ristrettoContext, jItem, parentStyle);
                break;

            case UI_CONTAINER_TYPE:
                view = containerFromJson(ristrettoContext, jItem, parentStyle);
                break;

            case UI_TEXT_VIEW_TYPE:
                view = textViewFromJson(ristrettoContext, jItem, parentStyle);
                break;

            case UI_BUTTON_TYPE:
                view = buttonFromJson(ristrettoContext, jItem, parentStyle);
                break;

            case UI_STARS_TYPE:
                view = starsFromJson(ristrettoContext, jItem, parentStyle);
                break;

            default:
                MLog.e("Unknown RTTView type: " + uiComponentType);
                view = null;
        }

        return view;
    }

    /**
     * Returns null both when "style" is absent and when it cannot be read, so views may be
     * constructed with a null style.
     */
    private static Style extractStyleFromJson(JSONObject jItem, Style referenceStyle) {
        JSONObject jStyle = jItem.optJSONObject(STYLE_TYPE);

        if (jStyle == null) {
            return null;
        }

        try {
            return loadPropsFromJson(jStyle, referenceStyle);
        } catch (JSONException e) {
            MLog.e("Unable to read RTTStyle from JSON");
        }

        return null;
    }

    public static RistrettoUi viewFromJson(Activity targetActivity, JSONObject jObject) throws JSONException, RistrettoException {
        JSONObject jRoot = jObject.getJSONObject("$ristrettoUi");

        // Default style
        Style defaultStyle = extractStyleFromJson(jRoot, new DefaultStyle());

        RistrettoContext ristrettoContext = new RistrettoContext(targetActivity);

        // RootContainer
        JSONObject jUiComponent = jRoot.getJSONArray("uiComponents").getJSONObject(0);

        RistrettoInternalView.WindowFormat windowFormat = RistrettoInternalView.WindowFormat.fromString(jUiComponent.getString(WINDOW_FORMAT_FIELD));
        String id = jUiComponent.getString(ID_FIELD);
        JSONArray jItems = jUiComponent.getJSONArray(CONTAINER_ITEMS_FIELD);
        // The root style is layered over the document-level style, which is itself null when
        // "$ristrettoUi" has no "style"; this root style becomes the parent style handed to the
        // top-level items.
        Style rootStyle = extractStyleFromJson(jUiComponent, defaultStyle);

        List<View> items = itemsForArray(ristrettoContext, jItems, rootStyle);

        Container.StackOrientation stackOrientation = Container.StackOrientation.fromString(jUiComponent.optString(STACK_ORIENTATION_FIELD));

        return new RistrettoInternalView(id, ristrettoContext, windowFormat, stackOrientation, items, rootStyle);
    }
}
