/*
 * Checks how the app reads its four data feeds: after a normal launch against the local test
 * server, every point in the served kerosene file must appear as a map marker, and direct calls to
 * MainActivity.fillLists with built JSON show how lumber UTM positions become coordinates, how
 * species and unit filter lists are formed and that bad input throws JSONException. The activity
 * comes from the @Before method, and markers are found by walking the view tree for image views
 * tagged with a Marker. fillLists takes its feeds in the order kerosene, gas, lumber and a fourth
 * feed.
 */
package com.drasaro.calefacionenlinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The data load from the stand-in server, and MainActivity.fillLists' parse rules. */
@RunWith(RobolectricTestRunner.class)
public class FeedLoadTest {

    /**
     * A well-formed feed with no points, used for each feed that a test does not care about.
     */
    private static final String EMPTY = "{\"data\":[]}";
    /**
     * One kerosene point with every field the parser reads, so only the other feed under test can
     * make fillLists fail.
     */
    private static final String KEROSENE = "{\"data\":[{\"id\":\"k9\",\"street\":\"Matta\",\"number\":\"1\",\"comunaName\":\"Santiago\","
            + "\"latitude\":-33.455,\"longitude\":-70.648,\"distributorName\":\"SHELL\",\"openingHours\":\"24h\",\"price\":901,"
            + "\"paymentMethods\":[\"efectivo\"],\"lastUpdateDate\":\"2026-12-01 10:15:00\"}]}";
    // Shop 1 at UTM 19S 347000 E 6297000 N: -33.45552, -70.64626 by the standard inverse transverse Mercator.
    private static final String LUMBER = "{\"data\":[" + shop(1, 347000, "Pino", "saco") + "," + shop(2, 348000, "Roble", "m3")
            + "," + shop(3, 349000, "Pino", "m3") + "]}";

    /**
     * Launched fresh before each test, after the data from the test server has loaded.
     */
    private MainActivity activity;

    /**
     * Builds one lumber shop with a single product whose species and unit are set both as sent and
     * as shown in the app. North and zone are fixed, so the three shops lie on one east-west line
     * and a larger east value gives a larger longitude.
     */
    private static String shop(int id, int east, String specie, String unit) {
        return "{\"id\":" + id + ",\"state\":\"RM\",\"county\":\"Santiago\",\"name\":\"Leñería " + id + "\",\"contactName\":\"Ana\","
                + "\"telephone\":\"+5691\",\"email\":\"\",\"address\":\"Calle " + id + "\",\"utmEast\":" + east + ",\"utmNorth\":6297000,"
                + "\"utmZone\":19,\"certifications\":\"\",\"stock\":1,\"distributionType\":\"both\",\"source\":\"app\",\"validated\":1,"
                + "\"observations\":\"\",\"updatedDate\":\"2026-11-30 18:00:00\",\"paymentMethods\":{\"efectivo\":1,\"cheque\":0},"
                + "\"products\":[{\"id\":" + id + "0,\"type\":\"lumber\",\"specie\":\"" + specie + "\",\"unit\":\"" + unit + "\",\"price\":4000,"
                + "\"lumberShopId\":" + id + ",\"createDate\":\"\",\"updateDate\":\"\",\"specieApp\":\"" + specie + "\",\"unitApp\":\"" + unit + "\"}]}";
    }

    @Before
    public void start() throws Exception {
        // Server first, then launch, so the first load reads the served files.
        AppTestSupport.useServer();
        activity = AppTestSupport.launch(false);
    }

    @Test
    public void loadedDataShowsEveryKerosenePointAsAPricedMarker() throws Exception {
        // Reads the same kerosene file the test server serves, so the expected positions follow
        // whatever that file holds.
        JSONArray feed = new JSONObject(read("kerosene.json")).getJSONArray("data");
        Set<LatLng> expected = new HashSet<>();
        for (int i = 0; i < feed.length(); i++) {
            expected.add(new LatLng(feed.getJSONObject(i).getDouble("latitude"), feed.getJSONObject(i).getDouble("longitude")));
        }
        Set<LatLng> shown = new HashSet<>();
        for (Marker marker : markers(activity.getWindow().getDecorView())) {
            shown.add(marker.getPosition());
        }
        // Comparing as sets checks that each feed point has a marker and that there are no extra
        // markers; positions repeated in the feed count once.
        assertEquals(expected, shown);
        assertEquals("Parafina 1 Lt", AppTestSupport.texts(activity.findViewById(R.id.gas_amount_container)).get(0));
    }

    @Test
    public void fillListsConvertsLumberUtmAndListsDistinctSpeciesAndUnits() throws Exception {
        // Replaces the loaded lists with one kerosene point and three lumber shops, then switches
        // to lumber so their markers are drawn.
        activity.fillLists(KEROSENE, EMPTY, LUMBER, EMPTY);
        AppTestSupport.answerPermissions(activity);
        AppTestSupport.click(activity, R.id.kerosene_button);
        AppTestSupport.click(activity, R.id.menu_lumber);
        AppTestSupport.answerPermissions(activity);
        // Markers appear after the switch and the permission answer, so the test waits for all
        // three.
        AppTestSupport.waitUntil(() -> markers(activity.getWindow().getDecorView()).size() == 3);

        LatLng first = null;
        for (Marker marker : markers(activity.getWindow().getDecorView())) {
            // The marker with the smallest longitude is shop 1, the one with the lowest east
            // value, 347000.
            if (first == null || marker.getPosition().longitude < first.longitude) {
                first = marker.getPosition();
            }
        }
        // A tolerance of 2e-4 degrees, about 20 m, allows for rounding in the conversion.
        assertEquals(-33.45552, first.latitude, 2e-4);
        assertEquals(-70.64626, first.longitude, 2e-4);

        // Lists start with "Todas" and keep each value once in first-seen order: the species Pino,
        // Roble, Pino give Pino, Roble, and the units saco, m3, m3 give saco, m3.
        assertEquals(Arrays.asList("Todas", "Pino", "Roble"), filterList(R.id.species_filter_button));
        assertEquals(Arrays.asList("Todas", "saco", "m3"), filterList(R.id.units_filter_button));
    }

    @Test
    public void badFeedTextThrowsAndLeavesTheLoadedPoints() throws Exception {
        int before = markers(activity.getWindow().getDecorView()).size();
        // Each row breaks one feed: kerosene text that is not JSON, a gas item with missing
        // fields, a UTM zone that is not a number, and a fourth feed with no data array.
        String[][] bad = {
                {"error", EMPTY, EMPTY, EMPTY},
                {KEROSENE, "{\"data\":[{\"gasStoreId\":\"g\"}]}", EMPTY, EMPTY},
                {KEROSENE, EMPTY, LUMBER.replace("\"utmZone\":19", "\"utmZone\":\"x\""), EMPTY},
                {KEROSENE, EMPTY, EMPTY, "{}"},
        };
        for (String[] feeds : bad) {
            try {
                activity.fillLists(feeds[0], feeds[1], feeds[2], feeds[3]);
                fail("accepted " + Arrays.toString(feeds));
            } catch (JSONException expected) {
                // the screen and the lists stay as loaded
            }
        }
        // Going back home redraws the markers; reaching the earlier count shows that no failed
        // call replaced the loaded points.
        AppTestSupport.click(activity, R.id.row_home);
        AppTestSupport.answerPermissions(activity);
        AppTestSupport.waitUntil(() -> markers(activity.getWindow().getDecorView()).size() == before);
    }

    private List<String> filterList(int buttonId) {
        AppTestSupport.click(activity, buttonId);
        // The filter button starts a chooser for a result, and the choices travel in its "list"
        // extra.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return intent.getStringArrayListExtra("list");
    }

    /**
     * Searches depth first, so markers come back in view-tree order.
     */
    static List<Marker> markers(View view) {
        List<Marker> out = new ArrayList<>();
        if (view instanceof ImageView && view.getTag() instanceof Marker) {
            out.add((Marker) view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(markers(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static String read(String name) throws Exception {
        // readAllBytes needs Java 9 or later; the feed files are decoded as UTF-8.
        return new String(FeedLoadTest.class.getResourceAsStream("/stubserver/" + name).readAllBytes(), "UTF-8");
    }
}
