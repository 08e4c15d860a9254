// Stand-in for the Android support library v4 (android.support.v4.content.ContextCompat).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * Unlike the library, no pre-API-23 fallback here.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
