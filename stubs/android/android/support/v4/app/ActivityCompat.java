// Stand-in for the Android support library v4 (android.support.v4.app.ActivityCompat).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Always calls the platform method, whereas the library answers directly itself below API 23.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity instanceof FragmentActivity) {
            // The activity itself is now the latest requester of this code.
            ((FragmentActivity) activity).permissionRequesters.remove(requestCode);
        }
        activity.requestPermissions(permissions, requestCode);
    }
}
