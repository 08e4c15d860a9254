// Stand-in for ImageChooser (com.kbeanie.imagechooser.api.ImageChooserManager): choose() starts the
// gallery pick or camera capture from the fragment (request code = the chooser type); submit() takes
// that result, copies the image into the app's cache and reports it to the listener.
package com.kbeanie.imagechooser.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private final Fragment fragment;
    private final int type;
    private ImageChooserListener listener;

    /** No thumbnails are made by this stand-in, so the last argument is not used. */
    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void choose() {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener not set");
        }
        Intent intent;
        if (type == ChooserType.REQUEST_PICK_PICTURE) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
        } else if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            throw new IllegalArgumentException("Cannot choose for type " + type);
        }
        fragment.startActivityForResult(intent, type);
    }

    /** The picked image (data's uri) or the captured one (the "data" extra bitmap), as a cache file. */
    public void submit(int requestCode, Intent data) {
        if (requestCode != type) {
            return;
        }
        File file = new File(fragment.getActivity().getCacheDir(), "chosen_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (type == ChooserType.REQUEST_PICK_PICTURE) {
                Uri uri = data.getData();
                try (InputStream in = fragment.getActivity().getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            listener.onError("No image: " + e);
            return;
        }
        listener.onImageChosen(new ChosenImage(file.getPath()));
    }
}
