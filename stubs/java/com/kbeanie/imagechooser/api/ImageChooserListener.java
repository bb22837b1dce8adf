/*
 * Stand-in for the image-chooser library's listener (kbeanie image-chooser-library, not served
 * by any registry here): how ImageChooserManager hands back the chosen image or an error.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
