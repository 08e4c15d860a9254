/*
 * Drives MainActivity's map screen the way a user would: fuel choices, marker taps, the compass,
 * the lumber filters and address search. A fresh activity is launched before each test. Markers
 * are found by walking the views under contentPlace for any view tagged with a Marker. Each marker
 * is keyed by its position to four decimals, so expected maps built from the JSON resources or
 * from SHOPS compare directly with shownMarkers. The static helpers are shared with ListJobsTest
 * and MapRulesTest.
 */
package com.drasaro.calefacionenlinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.activitys.ProductTypeSelectorActivity;
import com.drasaro.calefacionenlinea.fragments.DetailsFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The map's jobs from MainActivity, as a user does them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /** The lumber shops of lumber.json (UTM in the data) by id. */
    static final String[] SHOPS = {"", "-33.5756,-70.5677", "-33.5176,-70.7228", "-33.5113,-70.5870", "-33.4382,-70.7266",
            "-33.4443,-70.5406"};
    /**
     * Replaced before every test by start().
     */
    private MainActivity a;

    @Before
    public void start() throws Exception {
        AppTestSupport.useServer();
        a = AppTestSupport.launch(false);
    }

    // ---- helpers shared with MapRulesTest ----

    static void choose(MainActivity a, int... ids) {
        // All clicks happen first and permissions are answered once at the end, unlike
        // ListJobsTest.go, which answers after every click.
        for (int id : ids) {
            AppTestSupport.click(a, id);
        }
        AppTestSupport.answerPermissions(a);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String key(LatLng p) {
        // Locale.US keeps a dot as the decimal separator in any default locale. Four decimals
        // round the position, so for example -33.44981 becomes "-33.4498".
        return String.format(java.util.Locale.US, "%.4f,%.4f", p.latitude, p.longitude);
    }

    static List<View> markerViews(MainActivity a) {
        List<View> out = new ArrayList<>();
        collect(a.findViewById(R.id.contentPlace), out);
        return out;
    }

    /**
     * Depth-first walk. A view tagged with a Marker is added and its children are still searched.
     */
    private static void collect(View v, List<View> out) {
        if (v.getTag() instanceof Marker) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Position key to the drawable drawn in each marker's icon. */
    static Map<String, String> shownMarkers(MainActivity a) {
        Map<String, String> shown = new TreeMap<>();
        for (View v : markerViews(a)) {
            // The shadow bitmap's description names the drawable the icon was made from. The regex
            // keeps only the word after "drawable/", so ".../drawable/bencinera_copec.png" gives
            // "bencinera_copec". Two markers with the same key keep the later one.
            String drawing = shadowOf(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()).getDescription();
            shown.put(key(((Marker) v.getTag()).getPosition()), drawing.replaceAll("(?s).*drawable/(\\w+).*", "$1"));
        }
        return shown;
    }

    static View markerAt(MainActivity a, String key) {
        for (View v : markerViews(a)) {
            if (key(((Marker) v.getTag()).getPosition()).equals(key)) {
                return v;
            }
        }
        // Failing with AssertionError makes a missing marker a test failure rather than a null
        // pointer later.
        throw new AssertionError("no marker at " + key);
    }

    static String amountText(MainActivity a) {
        return ((TextView) a.findViewById(R.id.gas_amount_text)).getText().toString();
    }

    static GoogleMap map(MainActivity a) {
        // The GoogleMap is reached through the fragment in contentPlace and then the child
        // fragment holding R.id.map, so this only works while the map screen is in contentPlace.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.contentPlace)
                .getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static JSONArray data(String name) throws Exception {
        // Loads /stubserver/<name>.json from the test classpath and returns its top-level "data"
        // array, so expectations follow the same records the app loads.
        try (InputStream in = MapJobsTest.class.getResourceAsStream("/stubserver/" + name + ".json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }

    /** Opens the lumber selector from its toolbar button, ticks the items, presses OK; gives the list shown. */
    static List<String> pick(MainActivity a, int button, String... items) {
        AppTestSupport.click(a, button);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        ProductTypeSelectorActivity selector = Robolectric.buildActivity(ProductTypeSelectorActivity.class, started).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.list);
        // The offered items are read before any clicks, so the return value is the list as first
        // shown.
        List<String> shown = AppTestSupport.texts(list);
        for (String item : items) {
            // Clicks the first row whose text contains the item, which is a substring match and
            // not an exact one as in ListJobsTest.select.
            shadowOf(list).clickFirstItemContainingText(item);
        }
        selector.findViewById(R.id.ok_products_selector).performClick();
        // Always reports RESULT_OK with the selector's result intent, whatever result code the
        // selector set.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        idle();
        return shown;
    }

    static Map<String, String> lumberShops(String icon, int... ids) {
        Map<String, String> out = new TreeMap<>();
        for (int id : ids) {
            // Each id indexes SHOPS, so ids 1 to 5 select the coordinate keys. Duplicate ids
            // collapse into one entry.
            out.put(SHOPS[id], icon);
        }
        return out;
    }

    // ---- jobs ----

    private void checkChoice(int color, String amount, Map<String, String> expected, int... clicks) {
        // The amount label also serves as the assertion message, so a failure names the choice
        // being checked.
        choose(a, clicks);
        assertEquals(amount, expected, shownMarkers(a));
        assertEquals(amount, amountText(a));
        for (int row : new int[]{R.id.row_home, R.id.row_list, R.id.row_margin}) {
            assertEquals(amount, a.getColor(color), ((ColorDrawable) a.findViewById(row).getBackground()).getColor());
        }
        // Only lumber gives the amount bar its own selected colour. Every other choice expects the
        // orange header colour.
        int bar = color == R.color.lumber_color ? R.color.lumber_selected_menu : R.color.menu_header_orange;
        assertEquals(amount, a.getColor(bar), ((ColorDrawable) a.findViewById(R.id.gas_amount_container).getBackground()).getColor());
    }

    @Test
    public void eachFuelChoiceShowsItsPricedMarkersWithBrandIconsNamedAndColoured() throws Exception {
        Map<String, String> brands = new HashMap<>();
        String[] names = {"COPEC", "bencinera_copec", "SHELL", "bencinera_shell", "PETROBRAS", "bencinera_petrobras", "JLC",
                "bencinera_jlc", "VIVA COMBUSTIBLES", "bencinera_viva", "GASCO", "icon_gas_gasco_edit", "ABASTIBLE",
                "icon_gas_abastible", "LIPIGAS", "icon_gas_lipigas"};
        // names holds pairs, a brand name followed by its icon drawable, so the index steps by
        // two.
        for (int i = 0; i < names.length; i += 2) {
            brands.put(names[i], names[i + 1]);
        }
        // Leña first: the bar turns brown, and kerosene and gas then give it back its orange.
        checkChoice(R.color.lumber_color, "Leña", lumberShops("icon_lumber_brown", 1, 2, 3, 4, 5), R.id.kerosene_button, R.id.menu_lumber);
        // Every kerosene record becomes one expected marker, keyed by its coordinates and mapped
        // to its distributor's icon. This matches the full list that shownMarkers reads.
        Map<String, String> expected = new TreeMap<>();
        JSONArray kerosene = data("kerosene");
        for (int i = 0; i < kerosene.length(); i++) {
            JSONObject k = kerosene.getJSONObject(i);
            expected.put(key(new LatLng(k.getDouble("latitude"), k.getDouble("longitude"))), brands.get(k.getString("distributorName")));
        }
        checkChoice(R.color.kerosene_color, "Parafina 1 Lt", expected, R.id.kerosene_button, R.id.menu_kerosene);

        JSONArray gas = data("gas");
        int[] kgButtons = {R.id.menu_kg_2, R.id.menu_kg_5, R.id.menu_kg_11, R.id.menu_kg_15, R.id.menu_kg_45};
        int[] kgs = {2, 5, 11, 15, 45};
        // Two types times five sizes give ten checks. Each check keeps only the gas records with
        // that gasType and kilogram. For example, Catal and 15 give the label "Gas Catalítico 15
        // kg".
        for (String type : new String[]{"Normal", "Catal"}) {
            for (int s = 0; s < kgs.length; s++) {
                expected = new TreeMap<>();
                for (int i = 0; i < gas.length(); i++) {
                    JSONObject g = gas.getJSONObject(i);
                    if (g.getString("gasType").equals(type) && g.getInt("kilogram") == kgs[s]) {
                        expected.put(key(new LatLng(g.getDouble("latitude"), g.getDouble("longitude"))), brands.get(g.getString("tradeMark")));
                    }
                }
                String label = "Gas " + (type.equals("Normal") ? "Normal " : "Catalítico ") + kgs[s] + " kg";
                checkChoice(R.color.gas_color, label, expected, R.id.kerosene_button,
                        type.equals("Normal") ? R.id.menu_gas_normal : R.id.menu_gas_catal, kgButtons[s]);
            }
        }
    }

    @Test
    public void markerClickShowsPriceAndAddressAndTheWindowOpensDetails() {
        // The ABASTIBLE point sells five gas products; the window must show the chosen one.
        choose(a, R.id.kerosene_button, R.id.menu_gas_catal, R.id.menu_kg_15);
        // The coordinate key of the ABASTIBLE point from the comment above. markerAt fails if no
        // marker has exactly that key.
        markerAt(a, "-33.4498,-70.6447").performClick();
        idle();
        // The info window is looked up by its "info_window" tag under contentPlace, after idling
        // lets the click's work run.
        View window = a.findViewById(R.id.contentPlace).findViewWithTag("info_window");
        assertEquals(Arrays.asList("$28100", "Av. Santa Rosa 560"), AppTestSupport.texts(window));

        window.performClick();
        idle();
        // Clicking the window swaps DetailsFragment into contentPlace. The check looks for the
        // shop name and price anywhere in its texts.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contentPlace) instanceof DetailsFragment);
        List<String> details = AppTestSupport.texts(a.findViewById(R.id.contentPlace));
        assertTrue(details.toString(), details.containsAll(Arrays.asList("Comercial Santa Rosa SpA", "$28100")));
    }

    @Test
    public void compassCentresOnTheUserOrOnSantiagoWithoutALocation() {
        GoogleMap map = map(a);
        // Moving the camera away first means the compass click must visibly move it back. Both the
        // target and zoom 15 are checked.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.6, -70.8), 11));
        AppTestSupport.click(a, R.id.compass_button);
        assertEquals(key(AppTestSupport.USER), key(map.getCameraPosition().target));
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            // With no last known location from the GPS, network and passive providers, the compass
            // has no user position.
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.6, -70.8), 11));
        AppTestSupport.click(a, R.id.compass_button);
        // This key is the point the camera centres on when no location is known.
        assertEquals("-33.4521,-70.6558", key(map.getCameraPosition().target));
    }

    @Test
    public void lumberFiltersChosenInTheSelectorFilterTheMarkersAndNameThemselves() {
        choose(a, R.id.kerosene_button, R.id.menu_lumber);
        assertEquals(View.VISIBLE, a.findViewById(R.id.species_filter_button).getVisibility());

        List<String> offered = pick(a, R.id.species_filter_button, "Roble");
        // The selector offers Todas first, then the species names that the lumber data holds.
        assertEquals(Arrays.asList("Todas", "Espino", "Eucalipto", "Pino", "Roble"), offered);
        // Only shops 1 and 5 sell Roble. The amount text also names the current units filter,
        // which is still Todas.
        assertEquals(lumberShops("icon_lumber_brown", 1, 5), shownMarkers(a));
        assertEquals("Especies: Roble\nUnidades: Todas", amountText(a));

        pick(a, R.id.units_filter_button, "saco");
        assertEquals(lumberShops("icon_lumber_brown", 5), shownMarkers(a));
        assertEquals("Especies: Roble\nUnidades: saco", amountText(a));

        // Nothing ticked means every species.
        pick(a, R.id.species_filter_button);
        assertEquals(lumberShops("icon_lumber_brown", 1, 2, 3, 5), shownMarkers(a));
        assertEquals("Especies: Todas\nUnidades: saco", amountText(a));
    }

    @Test
    public void addressSearchPinsTheGeocodedAddressOrRefusesOneOutsideChile() {
        EditText search = (EditText) a.findViewById(R.id.menu_search);
        search.setText("Av. Providencia 1234");
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_button).getVisibility());
        AppTestSupport.click(a, R.id.search_button);
        // Polls until the camera reaches zoom 16, the sign that the search has finished and moved
        // the map.
        AppTestSupport.waitUntil(() -> map(a).getCameraPosition().zoom == 16f);
        assertEquals("-33.4275,-70.6180", key(map(a).getCameraPosition().target));
        markerAt(a, "-33.4275,-70.6180").performClick();
        idle();
        View window = a.findViewById(R.id.contentPlace).findViewWithTag("info_window");
        assertEquals(Arrays.asList("Av. Providencia 1234, Providencia."), AppTestSupport.texts(window));

        search.setText("Avenida Corrientes 1234");
        AppTestSupport.click(a, R.id.search_button);
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // An address outside Chile gives this toast instead of a pin.
        assertEquals("No ha ingresado una dirección de Chile", ShadowToast.getTextOfLatestToast());
    }
}
