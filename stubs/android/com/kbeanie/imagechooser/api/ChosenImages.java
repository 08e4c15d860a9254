// Stand-in for ImageChooser (com.kbeanie.imagechooser.api.ChosenImages): several chosen images.
// This stand-in's manager chooses one image at a time, so it never reports one of these.
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
