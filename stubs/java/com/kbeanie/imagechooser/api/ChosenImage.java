/*
 * Stand-in for the image-chooser library's result (kbeanie image-chooser-library, not served by
 * any registry here): the path of the small thumbnail made from the chosen image.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String fileThumbnailSmall;

    ChosenImage(String fileThumbnailSmall) {
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
