// Stand-in for ImageChooser (com.kbeanie.imagechooser.api.ChosenFile): a chosen file, copied to the app's cache.
package com.kbeanie.imagechooser.api;

public class ChosenFile {

    private final String filePathOriginal;

    public ChosenFile(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
