/*
 * Robolectric tests drive MainActivity through a price report and check what the test server
 * recorded. Each test launches the activity, opens the details of the first list row, opens the
 * report form, feeds a photo back as an activity result, types a price and sends it. The helpers
 * must run in that order: choosePhotoSource needs the report form's camera button, and send reads
 * the report the server gained since it was called. The server's list of reports and the latest
 * toast are the state the helpers read, and text is reused by TutorialJobsTest.
 */
package com.drasaro.calefacionenlinea;

import static com.drasaro.calefacionenlinea.AppTestSupport.click;
import static com.drasaro.calefacionenlinea.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.ImagesManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A price report with a photo, from a point's details and from the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useServer();
    }

    /** Opens the list of the current fuel and the details of its first row. */
    static void openFirstDetails(MainActivity activity) {
        click(activity, R.id.row_list);
        ListView list = (ListView) activity.findViewById(R.id.listado_listview);
        // Clicking row_list shows listado_listview for the current fuel. Item 0 is clicked with a
        // null view and id 0, and the wait ends once the details layout holding report_button is
        // inflated.
        list.performItemClick(null, 0, 0);
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.report_button) != null);
    }

    /** Camera button, then the dialog's camera (positive) or gallery (negative) choice; the started intent. */
    static ShadowActivity.IntentForResult choosePhotoSource(MainActivity activity, boolean camera) {
        // Each call takes one queued intent, so the loop empties the queue and the intent read at
        // the end is the one the dialog choice started, not a leftover one.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // Drops the permission requests started before.
        }
        click(activity, R.id.camera_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive is the camera and negative the gallery, as the tests' checks for
        // ACTION_IMAGE_CAPTURE and ACTION_PICK confirm.
        dialog.getButton(camera ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click's queued work, so the photo intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static void attachCameraPhoto(MainActivity activity) {
        ShadowActivity.IntentForResult started = choosePhotoSource(activity, true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // A capture with no output file returns its thumbnail as the "data" extra, so a 40 by 30
        // red bitmap is handed back there. receiveResult delivers it to onActivityResult with the
        // request code of the started intent.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** Types the price, sends and waits for the toast; the report the server kept, or null. */
    static JSONObject send(MainActivity activity, String price) {
        int before = server.reports().size();
        // Clearing old toasts makes the wait below end on this send's toast, whether success or
        // failure, and not on one shown earlier.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.correct_price)).setText(price);
        click(activity, R.id.send_report_button);
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The report at index before is the first one added during this send. With 2 reports
        // stored before, a new one is at index 2. If none was added, the result is null.
        return server.reports().size() > before ? server.reports().get(before) : null;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keroseneReportFromDetailsWithCameraPhotoIsSentAndGoesBack() throws Exception {
        MainActivity activity = AppTestSupport.launch(false);
        openFirstDetails(activity);
        click(activity, R.id.report_button);
        // Read before sending: a shown "$850" must equal "$" plus the report's oldprice field,
        // "850".
        String shownPrice = text(activity, R.id.original_price);
        assertEquals("Valor por litro de kerosene mostrado en la aplicación", text(activity, R.id.original_price_text));

        attachCameraPhoto(activity);
        JSONObject report = send(activity, "999");

        assertNotNull(report);
        assertEquals("Reporte de precio enviado correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals("kerosene", report.getString("fuel"));
        assertEquals("liter", report.getString("unit"));
        // Kerosene is priced per liter, so the amount is one liter.
        assertEquals("1", report.getString("amount"));
        assertEquals("999", report.getString("price"));
        assertEquals(shownPrice, "$" + report.getString("oldprice"));
        assertTrue(report.getString("station_id").startsWith("k"));
        // A non-empty picture shows that the red camera bitmap went into the report.
        assertFalse(report.getString("picture").isEmpty());
        // Back on details: the report button is there again and the form's send button is gone.
        assertNotNull(activity.findViewById(R.id.report_button));
        assertNull(activity.findViewById(R.id.send_report_button));

        // A capture into a file finds its folder made.
        new ImagesManager().takePictureIntent2(activity);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TemporalImage").isDirectory());
    }

    @Test
    public void gasReportFromToolbarWithGalleryPhotoIsSentAndGoesBack() throws Exception {
        MainActivity activity = AppTestSupport.launch(false);
        // Switches the fuel to gas Normal in 45 kg, which the label below and the report's fuel,
        // unit and amount reflect.
        click(activity, R.id.kerosene_button);
        click(activity, R.id.menu_gas_normal);
        click(activity, R.id.menu_kg_45);
        openFirstDetails(activity);
        // The toolbar's report button opens the same form as the details button in the other test.
        click(activity, R.id.toolbar_report_button);
        assertEquals("Valor por 45 kg de gas Normal publicado por el distribuidor", text(activity, R.id.original_price_text));

        ShadowActivity.IntentForResult started = choosePhotoSource(activity, false);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // A real PNG in the cache dir lets the activity read the picked Uri as an image.
        File png = new File(activity.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A gallery pick returns the chosen image as the result's data Uri, not as an extra.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        JSONObject report = send(activity, "70000");

        assertNotNull(report);
        assertEquals("Reporte de precio enviado correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals("gas", report.getString("fuel"));
        assertEquals("kilogram", report.getString("unit"));
        assertEquals("45", report.getString("amount"));
        assertTrue(report.getString("station_id").startsWith("g"));
        assertNotNull(activity.findViewById(R.id.report_button));
    }
}
