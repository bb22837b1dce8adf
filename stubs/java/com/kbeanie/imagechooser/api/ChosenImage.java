/*
 * Stand-in for the image-chooser library's result (kbeanie image-chooser-library, not served by
 * any registry here): the paths of the chosen image and of the small thumbnail made from it.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String filePathOriginal;
    private final String fileThumbnailSmall;

    ChosenImage(String filePathOriginal, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
