/*
 * Tests MainActivity's list screen with Robolectric. Each test starts with start(), which calls
 * AppTestSupport.useServer and then launch(false). It then uses the bottom bar, the menu and the
 * filters, and reads every visible ListView row back as its texts joined by "|". The helpers act
 * on one activity in turn. go clicks views and answers any permission prompt. rows and openRow
 * first force a fixed layout so the ListView has child rows to read. select runs the real
 * ProductTypeSelectorActivity and hands its result back to MainActivity. Assertions compare whole
 * rows or single columns cut out by column.
 */
package com.drasaro.calefacionenlinea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.activitys.ProductTypeSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list, from MainActivity's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    @Test
    public void keroseneListSortsByDistanceOrPriceAndARowOpensItsDetails() throws Exception {
        MainActivity a = start();
        go(a, R.id.row_list);
        // The list opens in distance order, so this first reading is the reference that the later
        // re-sort back to distance must match exactly.
        List<String> byDistance = rows(a);
        assertEquals(8, byDistance.size());
        assertEquals("1020 Av. Matta, Santiago|0.76 Km|$905", byDistance.get(0));
        assertEquals("1500 Av. Concha y Toro, Puente Alto|15.81 Km|$889", byDistance.get(7));
        // The distance column must equal its own numeric sort. For example, "0.76 Km" comes before
        // "15.81 Km" because the comparison uses the parsed 0.76 and 15.81 rather than the
        // strings.
        assertEquals(sorted(column(byDistance, 1)), column(byDistance, 1));

        go(a, R.id.order_price);
        // Price order sorts the price strings of the same eight rows ascending. Only column 2 is
        // compared, because rows with equal distances could tie differently.
        assertEquals(Arrays.asList("$869", "$875", "$889", "$892", "$899", "$905", "$912", "$935"), column(rows(a), 2));
        go(a, R.id.order_distance);
        assertEquals(byDistance, rows(a));

        // Clicks the second row (position 1). Its details screen must name the distributor JLC.
        openRow(a, 1);
        assertEquals("JLC", ((TextView) a.findViewById(R.id.distributor_name)).getText().toString());
    }

    @Test
    public void gasListFiltersByTypeAndKilograms() throws Exception {
        MainActivity a = start();
        // Clicks these views one by one, answering permissions after each: the kerosene button,
        // the normal-gas menu item, the 45 kg item, and then the list tab.
        go(a, R.id.kerosene_button, R.id.menu_gas_normal, R.id.menu_kg_45, R.id.row_list);
        assertEquals(Arrays.asList("Av. Grecia 1234|4.58 Km|$76600", "Av. Vicuña Mackenna 7500|8.77 Km|$77050"), rows(a));

        // On the list screen, these buttons refilter in place. The rows stay in distance order:
        // 0.68, 4.51, then 8.77 Km.
        go(a, R.id.gas_catalitico_button, R.id.gas_15);
        assertEquals(Arrays.asList("Av. Santa Rosa 560|0.68 Km|$28100", "Av. Pedro de Valdivia 850|4.51 Km|$28550",
                "Av. Vicuña Mackenna 7500|8.77 Km|$28250"), rows(a));
        go(a, R.id.order_price);
        assertEquals(Arrays.asList("$28100", "$28250", "$28550"), column(rows(a), 2));
        // The price order stays while the kg filter changes.
        go(a, R.id.gas_45);
        assertEquals(Arrays.asList("Av. Concha y Toro 2440|16.97 Km|$79900", "Av. Santa Rosa 560|0.68 Km|$80500"), rows(a));
    }

    @Test
    public void lumberListFiltersBySpeciesAndUnitsThroughTheSelector() throws Exception {
        MainActivity a = start();
        // Lumber rows have a different layout. The shop name is column 0 and the distance is
        // column 2, where kerosene and gas rows have the address first and the distance in column
        // 1.
        go(a, R.id.kerosene_button, R.id.menu_lumber, R.id.row_list);
        assertEquals(Arrays.asList("Leña Seca Don Luis", "Biomasa La Florida SpA", "Maderas Maipú",
                "Combustibles Cordillera", "Leñería El Roble"), column(rows(a), 0));
        assertEquals("7.34 Km", column(rows(a), 2).get(0));

        select(a, R.id.specie_filter_container, "Pino");
        assertEquals(Arrays.asList("Biomasa La Florida SpA", "Maderas Maipú", "Combustibles Cordillera"), column(rows(a), 0));
        // Both filters must hold on the same product: Biomasa sells Pino, but not by the kg.
        select(a, R.id.sell_format_filter_container, "kg");
        assertEquals(Arrays.asList("Maderas Maipú", "Combustibles Cordillera"), column(rows(a), 0));
        assertEquals("Pino", ((TextView) a.findViewById(R.id.specie_detail)).getText().toString());
        assertEquals("kg", ((TextView) a.findViewById(R.id.format_detail)).getText().toString());

        // A species without a name gets an empty row.
        Intent names = new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("Pino", "", "Todas")));
        // Builds the selector straight from an intent, without MainActivity. Three input names
        // give three child rows, but texts yields only two strings. The empty name shows no text,
        // and Todas is listed before Pino.
        ProductTypeSelectorActivity selector = Robolectric.buildActivity(ProductTypeSelectorActivity.class, names).setup().get();
        layout(selector.getWindow().getDecorView());
        ListView list = selector.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        assertEquals(Arrays.asList("Todas", "Pino"), AppTestSupport.texts(list));
    }

    @Test
    public void withLocationDeniedTheMapAndTheListShowThePointsFromSantiago() throws Exception {
        MainActivity a = start();
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppTestSupport.click(a, R.id.kerosene_button);
        AppTestSupport.click(a, R.id.menu_kerosene);
        AppTestSupport.answerPermissions(a, PackageManager.PERMISSION_DENIED);
        assertEquals(8, MapJobsTest.shownMarkers(a).size());

        AppTestSupport.click(a, R.id.row_list);
        AppTestSupport.answerPermissions(a, PackageManager.PERMISSION_DENIED);
        List<String> rows = rows(a);
        assertEquals(8, rows.size());
        assertEquals("1020 Av. Matta, Santiago|1.93 Km|$905", rows.get(0));
    }

    /**
     * Every test in this class and MapJobsTest begins this way. The server setup must come before
     * launch so the first data load uses it.
     */
    static MainActivity start() throws Exception {
        AppTestSupport.useServer();
        return AppTestSupport.launch(false);
    }

    /** Clicks each view in turn, answering a permission request a new screen makes. */
    static void go(MainActivity a, int... ids) {
        // Permissions are answered after each click, not once at the end, because any click may
        // open a screen that asks.
        for (int id : ids) {
            AppTestSupport.click(a, id);
            AppTestSupport.answerPermissions(a);
        }
    }

    /**
     * Measures and lays out the view tree at exactly 480 by 2400 px. Without this pass a ListView
     * has no child views, and getChildCount would be 0. The tall height lets every row in these
     * tests be laid out.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    /** The shown rows of the list, each as its texts joined by "|". */
    static List<String> rows(MainActivity a) {
        // Only rows that the layout created as children are read, so rows past the bottom of the
        // 2400 px window would be missing.
        layout(a.getWindow().getDecorView());
        ListView list = a.findViewById(R.id.listado_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", AppTestSupport.texts(list.getChildAt(i))));
        }
        return rows;
    }

    static void openRow(MainActivity a, int position) {
        layout(a.getWindow().getDecorView());
        ListView list = a.findViewById(R.id.listado_listview);
        // Passes the position as both the position and the id. Idling the main looper then runs
        // the posted work that opens the details screen before the caller reads it.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> column(List<String> rows, int index) {
        List<String> out = new ArrayList<>();
        for (String row : rows) {
            // The pipe is escaped because split takes a regex. A row with fewer fields than index
            // + 1 throws ArrayIndexOutOfBoundsException.
            out.add(row.split("\\|")[index]);
        }
        return out;
    }

    private static List<String> sorted(List<String> distances) {
        List<String> out = new ArrayList<>(distances);
        // Compares the number before the first space, so "15.81 Km" sorts as 15.81. The copy
        // leaves the caller's list in its original order.
        out.sort((x, y) -> Double.compare(Double.parseDouble(x.split(" ")[0]), Double.parseDouble(y.split(" ")[0])));
        return out;
    }

    /** Opens the filter's selector, ticks the named items, presses OK and hands the result back. */
    static void select(MainActivity a, int button, String... names) {
        AppTestSupport.click(a, button);
        // Reuses the exact intent MainActivity started, so the selector gets the same extras and
        // the result later matches that request.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        ProductTypeSelectorActivity selector = Robolectric.buildActivity(ProductTypeSelectorActivity.class, started).setup().get();
        layout(selector.getWindow().getDecorView());
        ListView list = selector.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is clicked when its product_name text equals one of the names exactly. Each
            // click toggles that row, so repeating a name in names has no extra effect.
            if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.product_name)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        selector.findViewById(R.id.ok_products_selector).performClick();
        // Returns the selector's own result code and intent, unlike MapJobsTest.pick, which always
        // reports RESULT_OK.
        shadowOf(a).receiveResult(started, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
