package com.dalvonex.appmovil.testing;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches the app from its launcher activity with the back end
 * and the card-payment gateway stand-in running, walks the steps given in -Dsteps, prints the texts of the screen that shows and saves
 * a screenshot (-Dshot, default target/screen.png).
 * Steps, separated by ';': "type:ID=TEXT", "done:ID" (the keyboard's action key on the field), "tap:ID", "tapText:TEXT"
 * ("tapText:TEXT#N" taps the Nth of the views that show it), "swipe:ID=left|right|up|down", "tapDescription:TEXT", "back",
 * "wait:TEXT" (wait until the
 * text shows), "screen:CLASS" (wait for that activity), "signup:EMAIL=PASSWORD", "signin:EMAIL=PASSWORD",
 * "allowLocation" (location on, the screen's location request answered "Allow" as a phone's dialog does: while using the
 * app; a second one answers the background request of the map's pop-up), "at:LAT,LNG" (the
 * device's GPS and network fix there, which they go on reporting), "tapMap:LAT,LNG" (a tap on the map there; "=TEXT" taps again until
 * the text shows), "pinch:LAT,LNG=in|out" (two fingers spread or brought together on the map around there), "link:URL"
 * (opens a link), "choose:ID=TEXT" (chooses the item of a drop-down list).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    /** The back end is up before the app's process starts, as it is for a phone. */
    @BeforeClass
    public static void startBackend() {
        App.startBackend();
    }

    @Test
    public void start() throws Exception {
        // The card-payment gateway stand-in, where the TPVV library's setting points.
        App.startGateway();
        App app = App.launch();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            String kind = (step.contains(":") ? step.substring(0, step.indexOf(':')) : step).trim();
            String arg = step.substring(step.indexOf(':') + 1);
            String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
            switch (kind) {
                case "type": app.type(id(key), value); break;
                case "tap": app.tap(id(key)); break;
                case "done": app.done(id(arg)); break;
                case "tapText":
                    if (arg.matches(".+#\\d+")) app.tapText(arg.substring(0, arg.lastIndexOf('#')), Integer.parseInt(arg.substring(arg.lastIndexOf('#') + 1)));
                    else app.tapText(arg);
                    break;
                case "swipe": app.swipe(id(key), value); break;
                case "tapDescription": app.tapDescription(arg); break;
                case "back": app.back(); break;
                case "wait": app.waitForText(arg); break;
                case "screen": app.waitFor(arg, () -> app.current().getClass().getSimpleName().equals(arg)); break;
                case "signup": app.signUp(key, value); break;
                case "signin": app.signIn(key, value); break;
                case "allowLocation": app.allowLocation(); break;
                case "at": App.deviceAt(coordinate(arg, 0), coordinate(arg, 1)); app.idle(); break;
                case "tapMap":
                    if (value.isEmpty()) app.tapMap(coordinate(key, 0), coordinate(key, 1));
                    else app.tapMapUntil(coordinate(key, 0), coordinate(key, 1), value);
                    break;
                case "pinch": app.pinchMap(coordinate(key, 0), coordinate(key, 1), value.equals("in")); break;
                case "link": app.openLink(arg); break;
                case "choose": app.choose(id(key), value); break;
                default: throw new IllegalArgumentException("Unknown step " + step);
            }
        }
        // The texts are read once nothing moves, as the screenshot is taken.
        app.waitFor("the screen at rest", app::atRest);
        // A back on the first screen leaves the app, as on a phone: no screen shows then.
        System.out.println("Screen: " + (app.current() == null ? "none (the app was left)" : app.current().getClass().getName()));
        for (String text : app.texts()) System.out.println("  " + text);
        // The notifications the app posted, as the device's notification shade shows them.
        android.app.NotificationManager shade = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification posted : org.robolectric.Shadows.shadowOf(shade).getAllNotifications()) {
            System.out.println("Notification: " + posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " - " + posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        if (app.current() == null) return;
        File shot = new File(System.getProperty("shot", "target/screen.png"));
        app.screenshot(shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    /** The latitude (0) or longitude (1) of "LAT,LNG". */
    private static double coordinate(String point, int index) {
        return Double.parseDouble(point.split(",")[index].trim());
    }

    private static int id(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.dalvonex.appmovil");
        if (id == 0) throw new IllegalArgumentException("No view id " + name);
        return id;
    }
}
