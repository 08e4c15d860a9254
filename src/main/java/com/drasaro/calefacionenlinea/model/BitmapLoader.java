package com.drasaro.calefacionenlinea.model;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes a drawable resource into a bitmap and shows it in the given view.
 */
public class BitmapLoader {

    public void bitmapLoader(Resources resources, ImageView imageView, int resourceId) {
        // The resource is decoded at full size on every call. If it cannot be decoded, null is set
        // and the view is cleared.
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resourceId));
    }
}
