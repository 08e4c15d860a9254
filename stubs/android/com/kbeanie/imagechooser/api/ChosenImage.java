// Stand-in for ImageChooser (com.kbeanie.imagechooser.api.ChosenImage): a chosen image file.
package com.kbeanie.imagechooser.api;

public class ChosenImage extends ChosenFile {

    public ChosenImage(String filePathOriginal) {
        super(filePathOriginal);
    }
}
