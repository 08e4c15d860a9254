/*
 * Robolectric tests of two screens reached from the fuel menu. setUp points the app at the server
 * and preselects a county. The call-centre test feeds fillLists directly with empty kerosene, gas
 * and lumber feeds and a call-centre feed that has one extra entry. It then checks the three brand
 * prices as the type, size and county change and after leaving and reopening the screen, and
 * checks that a brand row opens the dialer. The about test taps each about_link_N in turn and
 * checks the ACTION_VIEW address it starts.
 */
package com.drasaro.calefacionenlinea;

import static com.drasaro.calefacionenlinea.AppTestSupport.click;
import static com.drasaro.calefacionenlinea.ReportJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.CountiesSelectorActivity;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Call-centre prices by county, type and size; the about page's links. */
@RunWith(RobolectricTestRunner.class)
public class CallCentersAboutJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useServer();
        // The county name and id are set before launch, so the call-centre screen opens on that
        // county.
        GeneralHelper.setSelectedCountieName("Santiago Centro");
        GeneralHelper.setSelectedCountieId("13101");
    }

    static void openCallCenters(MainActivity activity) {
        // Opens the fuel menu with the toolbar's kerosene button before tapping its call-centre
        // entry.
        click(activity, R.id.kerosene_button);
        click(activity, R.id.menu_call_centers);
    }

    /** The three brand prices shown, "-" for a hidden brand. */
    static String prices(MainActivity activity) {
        // Gives one token per brand in a fixed order; for example, "$27.000 - -" means only the
        // first brand is visible.
        StringBuilder out = new StringBuilder();
        int[][] brands = {{R.id.info_gasco_container, R.id.gasco_price}, {R.id.info_abastible_container, R.id.abastible_price},
                {R.id.info_lipigas_container, R.id.lipigas_price}};
        for (int[] brand : brands) {
            out.append(activity.findViewById(brand[0]).getVisibility() == View.VISIBLE ? text(activity, brand[1]) : "-").append(' ');
        }
        return out.toString().trim();
    }

    /** Clicks the selector's label, runs CountiesSelectorActivity, clicks the named row and hands the result back. */
    static CountiesSelectorActivity pickCounty(MainActivity activity, String name) {
        // Empties the queue of activities started for a result, so the next entry taken is the one
        // the label click starts.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // Drops the permission requests started before.
        }
        click(activity, R.id.comuna_selector_container);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CountiesSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        CountiesSelectorActivity selector = Robolectric.buildActivity(CountiesSelectorActivity.class, started.intent).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.counties_list);
        // Clicks every row whose second column equals the name; a null name clicks no row and taps
        // cancel instead.
        for (int i = 0; name != null && i < list.getCount(); i++) {
            if (name.equals(((String[]) list.getItemAtPosition(i))[1])) {
                list.performItemClick(null, i, i);
            }
        }
        if (name == null) {
            selector.findViewById(R.id.cancel_counties_selector).performClick();
        }
        // Either path must finish the selector. Its result code and intent are then delivered to
        // MainActivity as the answer to the original request.
        assertTrue(selector.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        return selector;
    }

    @Test
    public void callCentersShowPricesByTypeSizeAndPickedCountyAndDial() throws Exception {
        MainActivity activity = AppTestSupport.launch(false);
        // An entry of the gas type "Call Center GLP" is added once more to the screen's own copy.
        JSONArray centers = MapJobsTest.data("callcenters");
        // The added entry is a JSON copy of the first one, so changing its gasType leaves the
        // first entry as it was.
        centers.put(new JSONObject(centers.getJSONObject(0).toString()).put("gasType", "Call Center GLP"));
        String none = "{\"data\":[]}";
        // Empty data arrays give no map points, so only the call-centre feed has entries. Because
        // the counter was saved at launch, fillLists then rebuilds the map rather than showing the
        // tutorial.
        activity.fillLists(none, none, none, "{\"data\":" + centers + "}");
        openCallCenters(activity);
        assertEquals("Comuna: Santiago Centro", text(activity, R.id.selected_countie_text));
        assertEquals("$80.500 $80.700 $80.250", prices(activity));
        click(activity, R.id.gas_normal_button);
        click(activity, R.id.gas_15);
        // Tapping normal gas and then 15 kg changes all three brand prices from the ones shown on
        // opening.
        assertEquals("$26.500 $26.700 $26.250", prices(activity));

        pickCounty(activity, "Providencia");
        assertEquals("Comuna: Providencia", text(activity, R.id.selected_countie_text));
        // After picking another county only the first brand shows a price; the other two are
        // hidden and read as "-".
        assertEquals("$27.000 - -", prices(activity));

        // Leaving to the map and reopening builds a new call-centre screen. It keeps the picked
        // county but shows a different set of prices from the one seen just before leaving.
        click(activity, R.id.row_home);
        openCallCenters(activity);
        assertEquals("Comuna: Providencia", text(activity, R.id.selected_countie_text));
        assertEquals("- $81.200 $80.750", prices(activity));
        // Tapping the third brand's second container must start an ACTION_DIAL intent with tel:
        // data.
        click(activity, R.id.lipigas_second_container);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6006006200", dial.getDataString());
    }

    @Test
    public void aboutLinksOpenTheirAddresses() {
        String[] addresses = {
                "http://www.bencinaenlinea.cl/web2/archivos/RE_CNE_N60_Sistema_de_Precios_en_Linea_DO.pdf",
                "http://www.bencinaenlinea.cl/web2/archivos/Informacion_sobre_el_Sistema_de_Informacion_en_l%C3%ADnea_de_Precios_de_Combustibles.pdf",
                "http://gasenlinea.gob.cl/RESOLUCION%20461%20CNE%20SISTEMA%20DE%20GAS%20EN%20LINEA.pdf",
                "http://gasenlinea.gob.cl/MANUAL%20DE%20OPERACI%C3%93N%20Y%20USO%20DEL%20SISTEMA%20DE%20INFORMACI%C3%93N%20EN%20L%C3%8DNEA%20DE%20PREC.pdf",
                "http://www.energia.gob.cl/", "http://www.cne.cl/es/", "http://energiaabierta.cne.cl/", "http://gasenlinea.gob.cl/",
                "http://www.bencinaenlinea.cl/", "http://www.calordelbueno.cl/",
                "http://dataset.cne.cl/Energia_Abierta/Estudios/Minerg/1408_Guia_buen_uso_de_la_lena.pdf",
                "http://appcalefaccionenlinea.cne.cl/"};
        MainActivity activity = AppTestSupport.launch(false);
        click(activity, R.id.kerosene_button);
        click(activity, R.id.menu_about);
        // Clears earlier started activities so each getNextStartedActivity returns the one the
        // last link click started.
        shadowOf(activity).clearNextStartedActivities();
        for (int i = 0; i < addresses.length; i++) {
            // Link views are looked up by resource name, about_link_1 upward, in the same order as
            // the addresses array.
            int id = activity.getResources().getIdentifier("about_link_" + (i + 1), "id", activity.getPackageName());
            click(activity, id);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[i], view.getDataString());
        }
    }
}
