/*
 * Tests the checks and error paths behind the report, call-centre, about and tutorial screens.
 * Before every test, setUp calls AppTestSupport.useServer and sets the selected county to Santiago
 * Centro through GeneralHelper. Reports are sent through ReportJobsTest's helpers. setConnected
 * takes the active network away and later restores it, so a test can switch connectivity off and
 * on again. The tests assert the toast text each failure shows and whether the screen stays.
 */
package com.drasaro.calefacionenlinea;

import static com.drasaro.calefacionenlinea.AppTestSupport.click;
import static com.drasaro.calefacionenlinea.ReportJobsTest.attachCameraPhoto;
import static com.drasaro.calefacionenlinea.ReportJobsTest.choosePhotoSource;
import static com.drasaro.calefacionenlinea.ReportJobsTest.send;
import static com.drasaro.calefacionenlinea.ReportJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.CountiesSelectorActivity;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.AssetDatabaseOpenHelper;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The rules the report, call-centre, about and tutorial jobs rest on: their checks and error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportCallCentersRulesTest {

    private static final String INPUT_ERROR = "Ha ocurrido un error enviando su reporte, por favor inténtelo nuevamente";
    private static final String SEND_ERROR = "Ha ocurrido un error al enviar el reporte";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useServer();
        GeneralHelper.setSelectedCountieName("Santiago Centro");
        GeneralHelper.setSelectedCountieId("13101");
    }

    /**
     * Holds the network info from before disconnecting, so setConnected(true) can put it back. It
     * is only filled by a call with false.
     */
    private NetworkInfo network;

    private void setConnected(MainActivity activity, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connected) {
            network = manager.getActiveNetworkInfo();
        }
        // A null active network is what the app sees as having no connection.
        shadowOf(manager).setActiveNetworkInfo(connected ? network : null);
    }

    @Test
    public void reportNeedsADifferentPriceAPhotoAndANetworkAndTellsServiceErrors() throws Exception {
        MainActivity activity = AppTestSupport.launch(false);
        ReportJobsTest.openFirstDetails(activity);
        click(activity, R.id.report_button);
        // substring(1) drops the first character of the shown price, for example "$905" gives
        // "905", so that value equals the current price.
        String shown = text(activity, R.id.original_price).substring(1);

        // The checks fail in this order: empty value, value equal to the shown price, no photo
        // attached, then no network. Each send returns null while the report screen stays.
        assertNull(send(activity, ""));
        assertEquals("Para enviar un reporte necesitas ingresar el valor correcto observado", ShadowToast.getTextOfLatestToast());
        assertNull(send(activity, shown));
        assertEquals("El precio original y nuevo no pueden ser iguales", ShadowToast.getTextOfLatestToast());
        assertNull(send(activity, "1"));
        assertEquals("Debe adjuntar una imagen para enviar reporte", ShadowToast.getTextOfLatestToast());
        setConnected(activity, false);
        assertNull(send(activity, "1"));
        assertEquals("Para enviar un reporte necesitas estar conectado a una red", ShadowToast.getTextOfLatestToast());
        setConnected(activity, true);

        // A gallery file that is no image cannot be encoded.
        ShadowActivity.IntentForResult started = choosePhotoSource(activity, false);
        File notImage = new File(activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("no image".getBytes("UTF-8"));
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        assertNull(send(activity, "1"));
        assertEquals(INPUT_ERROR, ShadowToast.getTextOfLatestToast());

        // Full-width digits pass the app's integer check but the service answers ERROR: the screen stays.
        attachCameraPhoto(activity);
        assertNull(send(activity, "\uFF19\uFF19\uFF19"));
        assertEquals(SEND_ERROR, ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.send_report_button));
        // No answer from the service is a send error too.
        System.setProperty("services.url", "http://127.0.0.1:1");
        assertNull(send(activity, "1"));
        assertEquals(SEND_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countySelectorListsTheDatabaseByNameAndCallCentersTellWhenNothingMatches() {
        // A first copy that cannot read the asset leaves no database for later launches to take as copied.
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertThrows(RuntimeException.class, () -> new AssetDatabaseOpenHelper(noAssets).openDatabase());
        MainActivity activity = AppTestSupport.launch(false);
        CallCentersAboutJobsTest.openCallCenters(activity);
        // Passing null cancels the selector, which leaves the county unchanged but lets its list
        // be read.
        CountiesSelectorActivity cancelled = CallCentersAboutJobsTest.pickCounty(activity, null);
        ListView list = (ListView) cancelled.findViewById(R.id.counties_list);
        assertEquals(44, list.getCount());
        // Column 1 of each row is the county name. Each name must sort strictly before the next
        // when case is ignored, so duplicates would fail.
        for (int i = 1; i < list.getCount(); i++) {
            String previous = ((String[]) list.getItemAtPosition(i - 1))[1];
            assertTrue(previous.compareToIgnoreCase(((String[]) list.getItemAtPosition(i))[1]) < 0);
        }
        assertEquals("Comuna: Santiago Centro", text(activity, R.id.selected_countie_text));

        CallCentersAboutJobsTest.pickCounty(activity, "Valdivia");
        // Valdivia has no call-centre prices for the default 45 kg. The prices show "- - -" and
        // the message names both size and county.
        assertEquals("- - -", CallCentersAboutJobsTest.prices(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_found_container).getVisibility());
        assertEquals("No hay precios de call center para 45kg en Valdivia", text(activity, R.id.not_found_message));
        // Changing the size refreshes the message with the new kilogram value.
        click(activity, R.id.gas_2);
        assertEquals("No hay precios de call center para 2kg en Valdivia", text(activity, R.id.not_found_message));
    }

    @Test
    public void aboutLinksNeedConnectivity() {
        MainActivity activity = AppTestSupport.launch(false);
        click(activity, R.id.kerosene_button);
        click(activity, R.id.menu_about);
        // Clears the activities started so far, so the check below sees only what the link click
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        setConnected(activity, false);
        click(activity, R.id.about_link_5);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Solo disponible con conectividad activada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialLeavesOnlyFromASecondSwipeAtTheLastPageOrBySkip() {
        MainActivity activity = AppTestSupport.launch(true);
        View pager = activity.findViewById(R.id.view_pager);
        // Eight forward swipes reach the last page. Going back one and forward again must stay on
        // the tutorial and show the title of page 9.
        for (int i = 0; i < 8; i++) {
            TutorialJobsTest.swipe(pager, true);
        }
        TutorialJobsTest.swipe(pager, false);
        TutorialJobsTest.swipe(pager, true);
        assertEquals(TutorialJobsTest.string(activity, "tutorial_title_9"), text(activity, R.id.image_title));
        // The skip button leaves the tutorial: the map appears and the pager is gone.
        click(activity, R.id.skip_button);
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.map) != null);
        assertNull(activity.findViewById(R.id.view_pager));
    }
}
