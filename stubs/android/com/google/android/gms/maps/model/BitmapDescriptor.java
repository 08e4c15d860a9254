// Stand-in for Google Play services maps (play-services-maps): a marker image, a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private Bitmap decoded;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in hook for the map view: the image, or null when the resource is not a bitmap. */
    public Bitmap getBitmap(Resources resources) {
        if (bitmap != null) {
            return bitmap;
        }
        if (decoded == null) {
            decoded = BitmapFactory.decodeResource(resources, resourceId);
        }
        return decoded;
    }
}
