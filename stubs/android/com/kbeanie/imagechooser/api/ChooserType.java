// Stand-in for ImageChooser (com.kbeanie.imagechooser.api.ChooserType): what to choose; also the request code used.
package com.kbeanie.imagechooser.api;

public final class ChooserType {

    public static final int REQUEST_PICK_PICTURE = 301;
    public static final int REQUEST_CAPTURE_PICTURE = 302;

    private ChooserType() {
    }
}
