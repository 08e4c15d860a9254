/*
 * Tests the rules under the map's features without clicking through them. The amount text is
 * tested through MenuComponentsVisibilityManager's static setters on bare views. The
 * nearest-marker rule is tested by feeding MainActivity built kerosene feeds through fillLists.
 * The lumber filters are tested by handing MainActivity selector results directly, without running
 * the selector activity.
 */
package com.drasaro.calefacionenlinea;

import static com.drasaro.calefacionenlinea.MapJobsTest.lumberShops;
import static com.drasaro.calefacionenlinea.MapJobsTest.shownMarkers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** The rules under the map's jobs: the amount text, the nearest markers, the lumber filters. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * A feed with an empty data array, used for the three feeds that each test leaves empty.
     */
    private static final String EMPTY = "{\"data\":[]}";

    @Test
    public void amountTextNamesGasSizesKeepsOtherLabelsAndHidesForOtherScreens() {
        RelativeLayout container = new RelativeLayout(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // The manager keeps these two views for later setGasAmountContainerText calls, so the
        // cases below act on this container and text.
        MenuComponentsVisibilityManager.setGasAmountContainer(container, text);
        Object[][] cases = {
                {"Catal", 15, "Gas Catalítico 15 kg"}, {"Normal", 2, "Gas Normal 2 kg"},
                {"Parafina 1 Lt", 0, "Parafina 1 Lt"}, {"Especies: Pino\nUnidades: kg", 2, "Especies: Pino\nUnidades: kg"},
                {"Leña", 0, "Leña"}, {"Mi Leña", 0, "Leña"}, {"Butano", 5, "Gas "},
                // kilogram 1 shows the string as given, even null; null otherwise keeps the old text
                {"Normal", 1, "Normal"}, {"Catal", 45, "Gas Catalítico 45 kg"}, {null, 5, "Gas Catalítico 45 kg"}, {null, 1, ""}};
        for (Object[] c : cases) {
            // A first argument of 1 keeps the container visible in every case. The string and
            // kilogram then decide the text, as each case's expected value shows.
            MenuComponentsVisibilityManager.setGasAmountContainerText(1, (String) c[0], (Integer) c[1]);
            assertEquals(c[2], text.getText().toString());
            assertEquals(View.VISIBLE, container.getVisibility());
        }
        // A first argument of 0 hides the container and clears its text, whatever the type and
        // size.
        MenuComponentsVisibilityManager.setGasAmountContainerText(0, "Catal", 5);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals("", text.getText().toString());
    }

    private static String kerosene(double... latitudes) {
        StringBuilder feed = new StringBuilder("{\"data\":[");
        for (int i = 0; i < latitudes.length; i++) {
            // Each point gets the id "t" plus its index, the user's longitude, the COPEC
            // distributor and a price of 900 plus the index. Only latitude varies, so distance
            // grows with latitude offset alone.
            feed.append(i > 0 ? "," : "").append("{\"id\":\"t").append(i).append("\",\"street\":\"Calle\",\"number\":\"").append(i)
                    .append("\",\"comunaName\":\"Santiago\",\"latitude\":").append(latitudes[i]).append(",\"longitude\":")
                    .append(AppTestSupport.USER.longitude).append(",\"distributorName\":\"COPEC\",\"openingHours\":\"\",\"price\":")
                    .append(900 + i).append(",\"paymentMethods\":[],\"lastUpdateDate\":\"2026-12-01 10:00:00\"}");
        }
        return feed.append("]}").toString();
    }

    private static Map<String, String> copecAt(double... latitudes) {
        Map<String, String> out = new TreeMap<>();
        for (double latitude : latitudes) {
            // Builds the expected map the same way shownMarkers keys markers, with every point
            // showing the COPEC icon.
            out.put(MapJobsTest.key(new LatLng(latitude, AppTestSupport.USER.longitude)), "bencinera_copec");
        }
        return out;
    }

    @Test
    public void mapShowsTheSixteenPointsNearestItsCentreWithin50Km() throws Exception {
        AppTestSupport.useServer();
        MainActivity a = AppTestSupport.launch(false);
        // Twenty points due north of the user, about 1.1 km apart.
        double[] north = new double[20];
        for (int i = 0; i < 20; i++) {
            // 0.01 degree of latitude is about 1.11 km, so point i is about 1.11 × (i + 1) km
            // north of the user.
            north[i] = AppTestSupport.USER.latitude + 0.01 * (i + 1);
        }
        // The kerosene feed comes first among the four feeds. Answering permissions afterwards
        // lets the map be drawn from the user's position.
        a.fillLists(kerosene(north), EMPTY, EMPTY, EMPTY);
        AppTestSupport.answerPermissions(a);
        // Of the twenty points, the sixteen nearest the centre are indices 0 to 15.
        assertEquals(copecAt(Arrays.copyOfRange(north, 0, 16)), shownMarkers(a));

        // Moving the map measures from its new centre.
        MapJobsTest.map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(north[19], AppTestSupport.USER.longitude), 15));
        MapJobsTest.idle();
        // Centred on north[19], the sixteen nearest are indices 19 down to 4. Index 4 is 15 steps,
        // about 16.7 km, away, and index 3 is one step further.
        assertEquals(copecAt(Arrays.copyOfRange(north, 4, 20)), shownMarkers(a));

        // About 48.9 km and 51.1 km south of the user: only the first is near enough.
        double[] south = {AppTestSupport.USER.latitude - 0.44, AppTestSupport.USER.latitude - 0.46};
        a.fillLists(kerosene(south), EMPTY, EMPTY, EMPTY);
        AppTestSupport.answerPermissions(a);
        assertEquals(copecAt(south[0]), shownMarkers(a));

        // Two points as far north as south of the user both show.
        double[] pair = {AppTestSupport.USER.latitude + 0.01, AppTestSupport.USER.latitude - 0.01};
        a.fillLists(kerosene(pair), EMPTY, EMPTY, EMPTY);
        AppTestSupport.answerPermissions(a);
        assertEquals(copecAt(pair), shownMarkers(a));
    }

    private static void filter(MainActivity a, int button, String... items) {
        AppTestSupport.click(a, button);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // Builds the result the selector would return. typeValue is 0 for species and 1 for units,
        // with the chosen items in selectedItemsList.
        Intent result = new Intent().putExtra("typeValue", button == R.id.species_filter_button ? 0 : 1)
                .putStringArrayListExtra("selectedItemsList", new ArrayList<>(Arrays.asList(items)));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
        MapJobsTest.idle();
    }

    @Test
    public void lumberFiltersNeedOneProductMatchingBothListsAndTodasMatchesAll() throws Exception {
        AppTestSupport.useServer();
        MainActivity a = AppTestSupport.launch(false);
        MapJobsTest.choose(a, R.id.kerosene_button, R.id.menu_lumber);
        String icon = "icon_lumber_brown";

        // Shop 2 sells Eucalipto by the sack and Pino by the kilo, but no Pino by the sack.
        filter(a, R.id.species_filter_button, "Pino");
        filter(a, R.id.units_filter_button, "saco");
        // Only shop 3 has one product that is both Pino and sold by the sack.
        assertEquals(lumberShops(icon, 3), shownMarkers(a));

        filter(a, R.id.species_filter_button, "Espino", "Roble");
        filter(a, R.id.units_filter_button, "m3");
        assertEquals(lumberShops(icon, 1, 4), shownMarkers(a));
        assertEquals("Especies: Espino, Roble\nUnidades: m3", MapJobsTest.amountText(a));

        filter(a, R.id.units_filter_button, "kg");
        // No shop sells Espino or Roble by the kg, so no markers remain.
        assertEquals(lumberShops(icon), shownMarkers(a));

        // More than three species are shortened; "Todas" on both sides shows every shop.
        filter(a, R.id.species_filter_button, "Eucalipto", "Espino", "Pino", "Roble");
        assertEquals("Especies: Eucalipto, Espino, Pino, otros\nUnidades: kg", MapJobsTest.amountText(a));
        filter(a, R.id.species_filter_button, "Todas");
        filter(a, R.id.units_filter_button, "Todas");
        assertEquals(lumberShops(icon, 1, 2, 3, 4, 5), shownMarkers(a));
        assertEquals("Especies: Todas\nUnidades: Todas", MapJobsTest.amountText(a));
    }
}
