/*
 * Checks MainActivity's first launch when the services URL points at a local socket that never
 * replies. While the load waits, the splash image shows. Once the socket closes, the map appears
 * with the search field visible and an alert dialog showing.
 */
package com.drasaro.calefacionenlinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashThenMapWithReloadDialogWhenNoServiceAnswers() throws Exception {
        // A socket that never answers holds the data load on the splash screen until it closes.
        ServerSocket silent = new ServerSocket(0);
        // Binding to port 0 lets the system choose a free port. The services.url property must be
        // set before the activity is built.
        System.setProperty("services.url", "http://127.0.0.1:" + silent.getLocalPort());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.splash_image));

        silent.close();
        // Polls until the map view exists, because the switch from the splash screen only happens
        // after the closed socket makes the load fail.
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.map) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_search).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
