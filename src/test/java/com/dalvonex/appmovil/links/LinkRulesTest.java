/*
 * Checks NavigationHandler's mapping from a link Uri to a target activity and to the extras that
 * activity is started with, without launching any screen. Two helpers parse the string with
 * Uri.parse and call the handler's two static methods; the tests compare the chosen class and the
 * extras' filtro value for a set of links.
 */
package com.dalvonex.appmovil.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.dalvonex.appmovil.plataformaServicios.activities.ExpensesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyDalvoNexPlansActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfileActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NavigationHandler's rule for links: the last path segment picks the screen, and a map segment its service. */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {

    /**
     * Only the path matters: links in the app's own scheme and an https link with extra segments
     * both resolve by their last segment.
     */
    private static Class<?> screen(String link) {
        return NavigationHandler.appLinkTargetActivity(Uri.parse(link));
    }

    private static String service(String link) {
        // Used only with map links, which give a Bundle; the vehiculos check shows other links
        // give null.
        return NavigationHandler.appLinkTargetActivityExtras(Uri.parse(link)).getString("filtro");
    }

    @Test
    public void theLastSegmentPicksTheScreenAndAnUnknownOneTheHome() {
        assertEquals(MenuActivity.class, screen("DalvoNex://app/home"));
        assertEquals(MyProfileActivity.class, screen("DalvoNex://app/myProfile"));
        // An https link with a deeper path still resolves by its last segment alone.
        assertEquals(ReservationsActivity.class, screen("https://links.example/campaign/reservations"));
        assertEquals(ExpensesActivity.class, screen("DalvoNex://app/expenses"));
        assertEquals(MyDalvoNexPlansActivity.class, screen("DalvoNex://app/planesDalvoNex"));
        assertEquals(MyVehiclesActivity.class, screen("DalvoNex://app/vehiculos"));
        assertEquals(MyPaymentMethodsActivity.class, screen("DalvoNex://app/mediosPago"));
        assertEquals(UpgradePromotionsSelectionActivity.class, screen("DalvoNex://app/procesoUpgrade"));
        assertEquals(MapsParkingMeterActivity.class, screen("DalvoNex://app/parkingmeterMap"));
        // A map segment other than parkingmeterMap opens the around-me map, with its service
        // carried in the extras checked below.
        assertEquals(MapsAroundMeActivity.class, screen("DalvoNex://app/washMap"));

        // An unknown last segment falls back to the home menu even after a known one, and so does
        // a link with no path.
        assertEquals(MenuActivity.class, screen("DalvoNex://app/home/unknown"));
        assertEquals(MenuActivity.class, screen("DalvoNex://app"));
        // A screen link that is not a map carries no extras.
        assertNull(NavigationHandler.appLinkTargetActivityExtras(Uri.parse("DalvoNex://app/vehiculos")));
    }

    @Test
    public void aMapSegmentPicksTheMapsService() {
        assertEquals("parkings", service("DalvoNex://app/parkingMap"));
        assertEquals("gasolineras", service("DalvoNex://app/fuelMap"));
        assertEquals("gasineras", service("DalvoNex://app/gasMap"));
        assertEquals("autopistas", service("DalvoNex://app/highwayMap"));
        assertEquals("puntos_recarga_electrica", service("DalvoNex://app/electricMap"));
        assertEquals("lavados", service("DalvoNex://app/washMap"));
        assertEquals("itvs", service("DalvoNex://app/itvMap"));
        assertEquals("restauracion", service("DalvoNex://app/areasMap"));
    }
}
