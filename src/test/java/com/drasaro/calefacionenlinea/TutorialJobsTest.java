/*
 * Robolectric tests cover the start of MainActivity. A first launch shows a nine-page tutorial,
 * and a swipe past its last page leaves it for the map. A later launch in the same test goes
 * straight to the map. A failed data load shows a dialog whose positive button loads again. swipe
 * feeds raw touch events to the pager, markers counts the marker images in the view tree, and
 * string looks up the tutorial texts by resource name. The services.url system property picks the
 * server the app calls; the reload test first points it at a port with nothing listening, then
 * back at the test server.
 */
package com.drasaro.calefacionenlinea;

import static com.drasaro.calefacionenlinea.ReportJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** First launch with the tutorial, later launches, and the reload when no data came. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useServer();
    }

    /** A horizontal touch swipe on the view: to the left (next page) or to the right. */
    static void swipe(View view, boolean toLeft) {
        long t = SystemClock.uptimeMillis();
        // To the left, DOWN is at x 250 and MOVE and UP are at x 50, all at y 100 and 50 ms apart;
        // to the right the two x values swap.
        float from = toLeft ? 250 : 50;
        float to = toLeft ? 50 : 250;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from, to, to};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int markers(View view) {
        // Counts 1 for an ImageView tagged with a Marker and adds its children's counts, so a
        // layout with two such images and a text view gives 2.
        int count = view instanceof ImageView && view.getTag() instanceof Marker ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += markers(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    static String string(MainActivity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    @Test
    public void firstLaunchShowsNinePagesAndASwipePastTheLastGoesToMapThenLaterLaunchesSkipIt() {
        MainActivity activity = AppTestSupport.launch(true);
        View pager = activity.findViewById(R.id.view_pager);
        // The ninth swipe goes past the last page, which ends the tutorial.
        for (int page = 1; page <= 9; page++) {
            assertEquals(string(activity, "tutorial_title_" + page), text(activity, R.id.image_title));
            assertEquals(string(activity, "tutorial_subtitle_" + page), text(activity, R.id.image_subtitle));
            swipe(pager, true);
        }
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.map) != null);
        assertNull(activity.findViewById(R.id.view_pager));

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> later.findViewById(R.id.splash_image) == null);
        assertTrue(later.findViewById(R.id.map) != null);
        assertNull(later.findViewById(R.id.view_pager));
    }

    @Test
    public void reloadDialogLoadsTheDataAgain() throws Exception {
        // Binding port 0 gets a free port, and closing it leaves nothing listening there. The
        // first load therefore fails and the reload dialog shows.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("services.url", "http://127.0.0.1:" + closed.getLocalPort());
        MainActivity activity = AppTestSupport.launch(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, markers(activity.getWindow().getDecorView()));

        // Pointed back at the test server before the positive button is pressed, so the second
        // load succeeds.
        System.setProperty("services.url", AppTestSupport.server.url());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.splash_image) == null);
        AppTestSupport.answerPermissions(activity);
        AppTestSupport.waitUntil(() -> markers(activity.getWindow().getDecorView()) > 0);
    }
}
