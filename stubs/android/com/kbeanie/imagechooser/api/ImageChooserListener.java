// Stand-in for ImageChooser (com.kbeanie.imagechooser.api.ImageChooserListener).
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
