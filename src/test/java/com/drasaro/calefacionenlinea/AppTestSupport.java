/*
 * Robolectric helpers shared by the app's tests. useServer points the app at a StubServer through
 * the services.url system property, and it must run before launch, which does not set that
 * property. launch sets a fixed user location, grants location permissions and starts
 * MainActivity, then pumps the main looper until the splash image is gone. waitUntil, click and
 * answerPermissions all idle the main looper so that posted work runs before the caller asserts,
 * and texts gathers the visible text under a view.
 */
package com.drasaro.calefacionenlinea;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.stubserver.StubServer;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity against the stand-in server and waits for the app's own background work. */
public final class AppTestSupport {

    /**
     * Set as the last known location of both the GPS and passive providers.
     */
    public static final LatLng USER = new LatLng(-33.4540, -70.6500);
    /**
     * Started once and kept static, so every test class in the same JVM reuses one server.
     */
    public static StubServer server;

    private AppTestSupport() {}

    /** Points the app at the stand-in server (started once for the test JVM). */
    public static void useServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty("services.url", server.url());
        // Resets the gas kind and size, which are set through static calls and would otherwise
        // carry over between tests in one process.
        GeneralHelper.setSelectedType("Normal");
        GeneralHelper.setSelectedKl(45);
    }

    /** Starts MainActivity; unless firstLaunch, the tutorial counts as seen. Waits for the data. */
    public static MainActivity launch(boolean firstLaunch) {
        Application app = RuntimeEnvironment.getApplication();
        // On a first launch the counter is left unsaved, so MainActivity shows the tutorial
        // instead of the map once the feeds are parsed.
        if (!firstLaunch) {
            GeneralHelper.saveLaunchCounter(app);
        }
        // The user is in Santiago Centro with location on, and grants the location permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(USER.latitude);
            location.setLongitude(USER.longitude);
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
        // setup drives the activity through create, start and resume. The wait below ends when a
        // fragment has replaced the splash.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitUntil(() -> find(activity, R.id.splash_image) == null);
        // Grants whatever permission request the launched screens made, if any.
        answerPermissions(activity);
        return activity;
    }

    /** Answers the screen's last permission request with "granted", as the user does. */
    public static void answerPermissions(MainActivity activity) {
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
    }

    /** Answers the screen's last permission request with the given result for each permission. */
    public static void answerPermissions(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Gives one identical result per requested permission; for example, two location
            // permissions give {granted, granted}.
            int[] grants = new int[request.requestedPermissions.length];
            Arrays.fill(grants, result);
            // As Activity.dispatchRequestPermissionsResult does, so that the next request is asked too.
            ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
            // Idles so that work posted while the result was handled runs before the caller
            // continues.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls for up to 15 seconds. Each round idles the main looper, then sleeps 20 ms so work on
     * other threads can finish. It throws AssertionError on timeout or interruption.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static View find(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Idles after the click so its posted effects, such as fragment transactions, have run before
     * the next check.
     */
    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the shown TextViews under a view, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Skips a hidden view together with its whole subtree, and a TextView with empty text adds
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
