/*
 * Tests the rules beneath the list and details screens without going through the menus: model
 * objects are built here, placed in a ListFragment or DetailsFragment that show puts into
 * contentPlace, and read back through the helpers of ListJobsTest and DetailsJobsTest. The
 * comparator and sale-format tests need no activity at all. Filter answers are passed straight to
 * the fragment's onActivityResult, so the chooser screen is skipped.
 */
package com.drasaro.calefacionenlinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.adapters.SaleFormatsAdapter;
import com.drasaro.calefacionenlinea.fragments.DetailsFragment;
import com.drasaro.calefacionenlinea.fragments.ListFragment;
import com.drasaro.calefacionenlinea.model.GasStore;
import com.drasaro.calefacionenlinea.model.Kerosene;
import com.drasaro.calefacionenlinea.model.LumberShop;
import com.drasaro.calefacionenlinea.model.Product;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The rules under the list and details jobs: comparator, filters, litres, products texts, sale-format rows. */
@RunWith(RobolectricTestRunner.class)
public class ListDetailsRulesTest {

    @Test
    public void comparatorOrdersOneTypeByDistanceOrByPriceAndLumberHasNoPrice() {
        ListFragment list = new ListFragment();
        // The comparator is an inner class of this list, so sortListViewElements on the same list
        // changes how it orders.
        Comparator<Object> comparator = list.new CustomComparator();
        // The nearer kerosene point is the dearer one, 905 against 869, so distance order and
        // price order disagree.
        Kerosene nearK = kerosene("A", 905, 1.5), farK = kerosene("B", 869, 3);
        GasStore nearG = new GasStore("g", "G", "A", AppTestSupport.USER, 80500, "GASCO", 1, "C", "H", "D", "T", "Catal", 45);
        GasStore farG = new GasStore("g", "G", "B", AppTestSupport.USER, 79900, "GASCO", 1, "C", "H", "D", "T", "Catal", 45);
        nearG.setDistance(0.7);
        farG.setDistance(17);
        LumberShop nearL = lumber("", "", product("lumber", "Pino", 1000)), farL = lumber("", "", product("lumber", "Pino", 10));
        nearL.setDistance(7.3);
        farL.setDistance(15.5);
        // By default each type orders by distance: 1.5 before 3, 0.7 before 17, 7.3 before 15.5.
        assertTrue(comparator.compare(nearK, farK) < 0 && comparator.compare(nearG, farG) < 0 && comparator.compare(nearL, farL) < 0);
        list.sortListViewElements(2);
        // In price mode the cheaper far point comes first: 869 before 905, and 79900 before 80500.
        assertTrue(comparator.compare(nearK, farK) > 0 && comparator.compare(nearG, farG) > 0);
        // Lumber shops compare equal in price mode, even with product prices of 1000 and 10.
        assertEquals(0, comparator.compare(nearL, farL));
    }

    @Test
    public void overThreeHundredPointsTheListShowsTheNearest299() throws Exception {
        MainActivity a = ListJobsTest.start();
        ArrayList<Object> points = new ArrayList<>();
        // 300 points from about 1.1 km north of the user outward, in steps of 0.0001 degrees, plus
        // one point at the user: 301 in all.
        for (int i = 0; i < 300; i++) {
            points.add(new Kerosene("k" + i, "Far", "" + i, "X", new LatLng(AppTestSupport.USER.latitude + 0.01 + i * 0.0001,
                    AppTestSupport.USER.longitude), "COPEC", "H", 900, new ArrayList<String>(), "2026-12-01 10:00:00"));
        }
        points.add(new Kerosene("near", "Near", "1", "X", AppTestSupport.USER, "COPEC", "H", 950, new ArrayList<String>(),
                "2026-12-01 10:00:00"));
        ListFragment list = new ListFragment();
        list.loadData(points, a, 1);
        show(a, list);
        // Only 299 rows are kept.
        assertEquals(299, ((android.widget.ListView) a.findViewById(R.id.listado_listview)).getAdapter().getCount());
        // The point at the user's position is first, at 0.0 Km.
        assertEquals("1 Near, X|0.0 Km|$950", ListJobsTest.rows(a).get(0));
    }

    @Test
    public void lumberFiltersCombineSpeciesAndUnitsOnOneProductWithTodasForAll() throws Exception {
        MainActivity a = ListJobsTest.start();
        ListJobsTest.go(a, R.id.kerosene_button, R.id.menu_lumber, R.id.row_list);
        Fragment list = a.getSupportFragmentManager().findFragmentById(R.id.contentPlace);
        String maipu = "Maderas Maipú", cordillera = "Combustibles Cordillera", biomasa = "Biomasa La Florida SpA";
        String donLuis = "Leña Seca Don Luis", roble = "Leñería El Roble";

        // typeValue 1 sets the unit filter and 0 the species filter; both apply together to each
        // product, and the row order comes from the list's own sort.
        assertFiltered(a, list, 1, Arrays.asList("kg"), "Todas", "kg", biomasa, maipu, cordillera);
        // No shop sells Espino by the kilogram, so the list is empty.
        assertFiltered(a, list, 0, Arrays.asList("Espino"), "Espino", "kg");
        // Resetting units to Todas leaves only the Espino filter.
        assertFiltered(a, list, 1, Arrays.asList("Todas"), "Espino", "Todas", donLuis, roble);
        // A choice that includes "Todas" counts as all species.
        assertFiltered(a, list, 0, Arrays.asList("Pino", "Todas"), "Todas", "Todas", donLuis, biomasa, maipu, cordillera, roble);
        assertFiltered(a, list, 1, Arrays.asList("saco"), "Todas", "saco", biomasa, maipu, cordillera, roble);
        // An empty answer keeps the earlier choice; a long label is cut to 19 characters and "...".
        assertFiltered(a, list, 0, new ArrayList<String>(), "Todas", "saco", biomasa, maipu, cordillera, roble);
        // "Eucalipto, Espino, Roble" has 24 characters; its first 19, "Eucalipto, Espino, ", are
        // kept and "..." is added.
        assertFiltered(a, list, 0, Arrays.asList("Eucalipto", "Espino", "Roble"), "Eucalipto, Espino, ...", "saco",
                maipu, cordillera, roble);
    }

    @Test
    public void litresAreCashOverPriceRecalculatedOnDoneOrEnterOnly() throws Exception {
        MainActivity a = ListJobsTest.start();
        // The cash field starts at 10000, so a price of 500 gives 20.0 litres.
        DetailsFragment details = details(a, kerosene("A", 500, 1));
        assertEquals("20.0", DetailsJobsTest.texts(a, R.id.litres_amount).get(0));
        EditText cash = a.findViewById(R.id.cash_amount);
        cash.setText("1234");
        // IME_ACTION_NEXT does not recalculate.
        details.onEditorAction(cash, EditorInfo.IME_ACTION_NEXT, null);
        assertEquals("20.0", DetailsJobsTest.texts(a, R.id.litres_amount).get(0));
        // An Enter key press with IME_NULL recalculates: 1234 / 500 = 2.47, shown as "2.5".
        details.onEditorAction(cash, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("2.5", DetailsJobsTest.texts(a, R.id.litres_amount).get(0));
        // A cleared field keeps the litres shown.
        cash.setText("");
        // An empty field is ignored rather than read as zero.
        details.onEditorAction(cash, EditorInfo.IME_ACTION_DONE, null);
        assertEquals("2.5", DetailsJobsTest.texts(a, R.id.litres_amount).get(0));
    }

    @Test
    public void aGasRowWithoutAKnownBrandShowsTheUnknownLogo() throws Exception {
        MainActivity a = ListJobsTest.start();
        ArrayList<Object> points = new ArrayList<>();
        for (String brand : new String[]{"GASCO", "GAS DEL SUR"}) {
            // The brand text is used both in the row and as the brand, so the only difference
            // between the two rows is whether the brand is known.
            points.add(new GasStore("g", "G", brand, AppTestSupport.USER, 1, brand, 1, "C", "H", "D", "T", "Normal", 45));
        }
        ListFragment list = new ListFragment();
        list.loadData(points, a, 2);
        show(a, list);
        // A layout pass makes the ListView create its row views before they are read.
        ListJobsTest.layout(a.getWindow().getDecorView());
        android.widget.ListView rows = a.findViewById(R.id.listado_listview);
        List<Integer> logos = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // getCreatedFromResId tells which drawable resource each logo was loaded from.
            logos.add(shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.listado_logo)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(R.drawable.icon_gas_gasco_edit, R.drawable.bencinera_unknown), logos);
    }

    @Test
    public void keroseneShowsItsPaymentRowsOrOnlyTheNoDataMessageWithoutMethods() throws Exception {
        MainActivity a = ListJobsTest.start();
        int[] ids = {R.id.row_cash, R.id.row_cheque, R.id.row_retail_card, R.id.row_credit_card, R.id.no_data_payment_methods};
        // The helper's point accepts only cash, so only the cash row shows.
        details(a, kerosene("A", 500, 1));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE), DetailsJobsTest.visibilities(a, ids));
        Kerosene none = kerosene("A", 500, 1);
        // With no methods left, every payment row hides and only the no-data message is shown.
        none.getPaymentMethods().clear();
        details(a, none);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE), DetailsJobsTest.visibilities(a, ids));
        assertEquals("Sin información de medios de pago", DetailsJobsTest.texts(a, R.id.no_data_payment_methods).get(0));
    }

    @Test
    public void productsAndSpeciesAreListedOnceWithoutATrailingComma() throws Exception {
        MainActivity a = ListJobsTest.start();
        // The three products give only two types, shown as "pellet, Leña"; the lumber type shows
        // as Leña, a repeated type is listed once, and the one species Pino has no trailing comma.
        // An empty distribution type shows as pickup only.
        details(a, lumber("", "", product("pellet", "Pino", 1), product("lumber", "Pino", 1), product("pellet", "Pino", 1)));
        assertEquals(Arrays.asList("pellet, Leña", "Pino", "Retiro"),
                DetailsJobsTest.texts(a, R.id.products_text, R.id.species, R.id.distribution_options));
        // An empty e-mail hides its block.
        assertEquals(View.GONE, a.findViewById(R.id.mail_info_container).getVisibility());

        // Distribution "both" shows pickup and home delivery.
        details(a, lumber("both", "a@b.cl", product("lumber", "Roble", 1), product("lumber", "Eucalipto", 1),
                product("bricket", "Roble", 1)));
        assertEquals(Arrays.asList("Leña, bricket", "Roble, Eucalipto", "Retiro / A domicilio", "a@b.cl"),
                DetailsJobsTest.texts(a, R.id.products_text, R.id.species, R.id.distribution_options, R.id.mail_text));
    }

    @Test
    public void eachSpeciesLastSaleFormatAndTheLastOverallUseTheFinalRow() {
        Context context = RuntimeEnvironment.getApplication();
        // Two products per species: Roble has lumber and bricket, Pino has pellet and chips.
        ArrayList<Product> products = new ArrayList<>(Arrays.asList(product("lumber", "Roble", 45000),
                product("pellet", "Pino", 5200), product("bricket", "Roble", 450), product("chips", "Pino", 90)));
        // Each species entry pairs a name with a count of its formats.
        ArrayList<String[]> species = new ArrayList<>(Arrays.asList(new String[]{"Roble", "2"}, new String[]{"Pino", "2"}));
        SaleFormatsAdapter adapter = new SaleFormatsAdapter(context, species, products);
        // The chips type has no label of its own, so its row shows the default type text.
        String defaultType = context.getString(R.string.lumber_type_default);
        // Within each species the last format uses the final row layout and the ones before it use
        // the separated row layout.
        assertEquals(Arrays.asList("Roble", "unit_row Leña $45000", "final Bricket $450"), formatRows(adapter, 0));
        assertEquals(Arrays.asList("Pino", "unit_row Pellet $5200", "final " + defaultType + " $90"), formatRows(adapter, 1));
    }

    private static List<String> formatRows(SaleFormatsAdapter adapter, int position) {
        // getView is called with no view to reuse, so each call inflates a new row.
        View row = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        List<String> out = new ArrayList<>();
        out.add(((TextView) row.findViewById(R.id.specie_name)).getText().toString());
        LinearLayout units = row.findViewById(R.id.units_container);
        for (int i = 0; i < units.getChildCount(); i++) {
            View unit = units.getChildAt(i);
            // unit_row stacks the row over a separator; final_unit_row is the bare row.
            out.add((((LinearLayout) unit).getOrientation() == LinearLayout.VERTICAL ? "unit_row " : "final ")
                    + ((TextView) unit.findViewById(R.id.type)).getText() + " " + ((TextView) unit.findViewById(R.id.specie_price)).getText());
        }
        return out;
    }

    /**
     * Sends a filter choice as the result for request code 3, then checks the shop names in the
     * first column and both filter labels.
     */
    private static void assertFiltered(MainActivity a, Fragment list, int typeValue, List<String> chosen, String speciesLabel,
                                       String unitsLabel, String... shops) {
        // An empty selectedItemsList keeps the earlier choice for that filter.
        Intent result = new Intent().putExtra("typeValue", typeValue).putStringArrayListExtra("selectedItemsList", new ArrayList<>(chosen));
        list.onActivityResult(3, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList(shops), ListJobsTest.column(ListJobsTest.rows(a), 0));
        assertEquals(Arrays.asList(speciesLabel, unitsLabel), DetailsJobsTest.texts(a, R.id.specie_detail, R.id.format_detail));
    }

    private static void show(MainActivity a, Fragment fragment) {
        // replace drops any fragment already in contentPlace; idling the main looper makes the
        // commit take effect before the permission prompt is answered.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.contentPlace, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.answerPermissions(a);
    }

    private static DetailsFragment details(MainActivity a, Object point) {
        // The parent, point and start position are set before the fragment is shown.
        DetailsFragment details = new DetailsFragment();
        details.setParent(a);
        details.setObject(point);
        details.setStart(AppTestSupport.USER);
        show(a, details);
        return details;
    }

    private static Kerosene kerosene(String street, int price, double distance) {
        // Every kerosene point here has the same position and accepts only cash; distance is set
        // directly, so no location is needed.
        Kerosene kerosene = new Kerosene("k", street, "1", "X", new LatLng(-33.45, -70.64), "COPEC", "H", price,
                new ArrayList<>(Arrays.asList("efectivo")), "2026-12-01 10:00:00");
        kerosene.setDistance(distance);
        return kerosene;
    }

    private static LumberShop lumber(String distribution, String email, Product... products) {
        // The shop's products list is filled after construction with the given products.
        LumberShop shop = new LumberShop(1, "RM", "X", "Shop", "C", "+569", email, "A", new LatLng(-33.5, -70.6), "", 1,
                distribution, "app", 1, "", "2026-11-30 18:00:00");
        shop.getProducts().addAll(Arrays.asList(products));
        return shop;
    }

    private static Product product(String type, String species, int price) {
        // Every product has the unit "u" and reuses its species as the shown species name.
        return new Product(1, type, species, "u", price, 1, "", "", species, "u");
    }
}
