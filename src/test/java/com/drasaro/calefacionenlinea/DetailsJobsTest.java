/*
 * Opens the detail screen for a kerosene, a gas and a lumber point from the running app's list,
 * and checks the texts, payment-row visibility, the route drawn on the details map and the dial or
 * map-navigation intents it starts. Each test starts through ListJobsTest, moves to the list,
 * opens a row and waits for the route before reading anything that depends on it. The static
 * helpers at the end are also used by ListDetailsRulesTest. The gas test changes the services.url
 * system property and then turns GPS off, so its last two checks depend on that order.
 */
package com.drasaro.calefacionenlinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.model.CoordinatesConverter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Details of a kerosene, gas and lumber point opened from the list; sale formats; buying hints. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {

    @Test
    public void keroseneDetailsShowTextsPaymentsLitresRouteAndNavigation() throws Exception {
        MainActivity a = ListJobsTest.start();
        // The kerosene list is the one shown by default, so only the list tab is chosen before
        // opening the first row.
        ListJobsTest.go(a, R.id.row_list);
        ListJobsTest.openRow(a, 0);
        // Time and distance fill in only when the route answer arrives; reading them earlier would
        // give the "--" placeholder.
        waitRoute(a);
        // Litres are the cash amount over the price: 10000 / 905 = 11.05, shown with one decimal
        // as "11.0".
        assertEquals(Arrays.asList("COPEC", "Av. Matta 1020, Santiago", "Lun-Dom 00:00-24:00", "Actualizado: 01-12-26 10:15",
                "$905", "10000", "11.0", "12 mins", "987 m"), texts(a, R.id.distributor_name, R.id.distributor_address,
                R.id.opening_hours_value, R.id.last_update_date, R.id.litre_value, R.id.cash_amount, R.id.litres_amount,
                R.id.estimated_time_to_distributor, R.id.distance_to_distributor));
        // The feed's methods, efectivo and tarjetas_bancarias, are the rows shown.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE), visibilities(a, R.id.row_cash,
                R.id.row_cheque, R.id.row_retail_card, R.id.row_credit_card, R.id.no_data_payment_methods));

        EditText cash = a.findViewById(R.id.cash_amount);
        cash.setText("5000");
        // Setting the text alone leaves the litres unchanged; only the Done action recalculates,
        // here 5000 / 905 = 5.52, shown as "5.5".
        cash.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("5.5", texts(a, R.id.litres_amount).get(0));

        // The route runs from the user's position to the point's own coordinates.
        List<LatLng> route = route(a).getPoints();
        assertEquals(AppTestSupport.USER, route.get(0));
        assertEquals(new LatLng(-33.4578, -70.6432), route.get(route.size() - 1));

        AppTestSupport.click(a, R.id.navigation_button);
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent navigation = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The geo URI carries the point as a query so the map app searches it rather than centring
        // on 0,0.
        assertEquals("geo:0,0?q=-33.4578,-70.6432", navigation.getData().toString());

        // Going back pops the details, so its views are gone and the list row is shown again with
        // the list's own distance text.
        back(a);
        assertNull(a.findViewById(R.id.distributor_name));
        assertEquals("1020 Av. Matta, Santiago|0.76 Km|$905", ListJobsTest.rows(a).get(0));
    }

    @Test
    public void gasDetailsShowThePointAndItsPhoneDials() throws Exception {
        MainActivity a = ListJobsTest.start();
        // Gas is reached through the fuel menu: normal gas, then the 45 kg size, then the list.
        ListJobsTest.go(a, R.id.kerosene_button, R.id.menu_gas_normal, R.id.menu_kg_45, R.id.row_list);
        ListJobsTest.openRow(a, 0);
        waitRoute(a);
        assertEquals(Arrays.asList("Distribuidora Grecia Ltda.", "Av. Grecia 1234, Ñuñoa", "Lun-Sab 09:00-19:00",
                "Actualizado: 01-12-26 09:00", "$76600", "+56222223333"), texts(a, R.id.distributor_name,
                R.id.distributor_address, R.id.opening_hours_value, R.id.last_update_date, R.id.litre_value,
                R.id.distributor_contact_number));
        // Gas hides the litres calculator and has no payment rows, so only the no-data message
        // shows.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), visibilities(a, R.id.calculate_charge_container,
                R.id.row_cash, R.id.no_data_payment_methods));
        assertEquals(new LatLng(-33.4612, -70.6015), last(route(a).getPoints()));

        // Tapping the contact block starts a dial intent, not a direct call.
        AppTestSupport.click(a, R.id.contact_info_container);
        assertDialed(a, "tel:+56222223333");
        back(a);
        assertEquals("Av. Grecia 1234|4.58 Km|$76600", ListJobsTest.rows(a).get(0));

        // Without an answer from Directions the route error is told.
        System.setProperty("services.url", "http://127.0.0.1:1");
        // With no route answer from the services URL set just above, the error toast is the only
        // result to wait for.
        ListJobsTest.openRow(a, 0);
        AppTestSupport.waitUntil(() -> "Ha ocurrido un error al calcular la ruta".equals(ShadowToast.getTextOfLatestToast()));
        back(a);

        // With GPS off the details' map shows the point.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off no route is requested, so the map's camera is checked at once, with no
        // wait.
        ListJobsTest.openRow(a, 0);
        assertEquals(new LatLng(-33.4612, -70.6015), detailsMap(a).getCameraPosition().target);
    }

    @Test
    public void lumberDetailsShowProductsSaleFormatsWithACallAndBuyingHints() throws Exception {
        MainActivity a = ListJobsTest.start();
        ListJobsTest.go(a, R.id.kerosene_button, R.id.menu_lumber, R.id.row_list);
        // Row 1 is the lumber shop that has several sale formats, an e-mail and cheque payment.
        ListJobsTest.openRow(a, 1);
        waitRoute(a);
        assertEquals(Arrays.asList("Biomasa La Florida SpA", "Av. La Florida 9800, La Florida", "pellet, bricket, Leña",
                "Pino, Eucalipto", "Retiro / A domicilio", "contacto@biomasalf.example.cl", "+56223334444",
                "Tiempo estimado al punto de venta", "Recomendaciones para la compra", "Actualizado: 30-11-26 18:00"),
                texts(a, R.id.distributor_name, R.id.distributor_address, R.id.products_text, R.id.species,
                R.id.distribution_options, R.id.mail_text, R.id.distributor_contact_number, R.id.estimated_time_title,
                R.id.report_button, R.id.last_update_date));
        // Lumber hides opening hours and the litres calculator but shows the e-mail block.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), visibilities(a, R.id.service_hours,
                R.id.calculate_charge_container, R.id.mail_info_container, R.id.row_cheque));
        // Lumber points carry UTM coordinates in zone 19, so the route's end is compared with the
        // converter's result.
        assertEquals(CoordinatesConverter.getInstance().utmToLatLng(352600.0, 6290900.0, 19), last(route(a).getPoints()));

        AppTestSupport.click(a, R.id.sales_formats_container);
        View formats = a.findViewById(R.id.species_list);
        // A layout pass makes the species list build its rows before their texts are read.
        ListJobsTest.layout(a.getWindow().getDecorView());
        // Texts are read in view order: each species name followed by the texts of each of its
        // sale formats.
        assertEquals(Arrays.asList("Pino", "Saco", "Pellet", "$5200", "Metro cúbico", "Leña", "$38000",
                "Eucalipto", "Kilogramo", "Bricket", "$450"), AppTestSupport.texts(formats));
        AppTestSupport.click(a, R.id.call_button);
        assertDialed(a, "tel:+56223334444");
        // This back closes the sale-formats screen; the next two return to the details and then to
        // the list.
        back(a);

        AppTestSupport.click(a, R.id.report_button);
        // The buying-hints button leads to its own screen, recognised by the toolbar title and the
        // search icon.
        assertEquals("Consejos para la compra", texts(a, R.id.title_toolbar).get(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.icon_lens_container).getVisibility());
        back(a);
        assertEquals("Biomasa La Florida SpA", texts(a, R.id.distributor_name).get(0));
        back(a);
        // The shop is still the second row after the round trip through formats, hints and
        // details.
        assertEquals("Biomasa La Florida SpA", ListJobsTest.column(ListJobsTest.rows(a), 0).get(1));
    }

    /**
     * Polls until the distance text is no longer "--", which holds once the route answer has been
     * drawn.
     */
    static void waitRoute(MainActivity a) {
        AppTestSupport.waitUntil(() -> !"--".equals(texts(a, R.id.distance_to_distributor).get(0)));
    }

    /**
     * Each id must name a TextView in the current view tree; a missing view fails with a
     * NullPointerException.
     */
    static List<String> texts(MainActivity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) a.findViewById(id)).getText().toString());
        }
        return out;
    }

    static List<Integer> visibilities(MainActivity a, int... ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) {
            out.add(a.findViewById(id).getVisibility());
        }
        return out;
    }

    /**
     * The map is a child fragment of whatever fragment fills contentPlace, so this only works
     * while the details are shown.
     */
    static GoogleMap detailsMap(MainActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.contentPlace)
                .getChildFragmentManager().findFragmentById(R.id.detalle_mapa_details)).getMap();
    }

    /** The one line drawn on the details' map (the map stand-in keeps its lines in a package field). */
    static Polyline route(MainActivity a) throws Exception {
        Field lines = GoogleMap.class.getDeclaredField("polylines");
        lines.setAccessible(true);
        List<?> polylines = (List<?>) lines.get(detailsMap(a));
        // Requiring exactly one line also catches a route drawn twice.
        assertEquals(1, polylines.size());
        return (Polyline) polylines.get(0);
    }

    /**
     * Fails on an empty list.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Takes the next started intent, so it must follow the click that dials and fails if nothing
     * was started.
     */
    static void assertDialed(MainActivity a, String uri) {
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(uri, call.getData().toString());
    }

    static void back(MainActivity a) {
        a.onBackPressed();
        // Idling the main looper runs the pending fragment back-stack change before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
