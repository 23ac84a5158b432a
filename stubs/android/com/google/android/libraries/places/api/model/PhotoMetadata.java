// Stand-in for the Google Places SDK (not served here): the model type this app uses.
package com.google.android.libraries.places.api.model;

/** Reference to one photo of a place, with its size and the credit line it must show. */
public class PhotoMetadata {

    private final String photoReference;
    private final int width;
    private final int height;
    private final String attributions;

    public PhotoMetadata(String photoReference, int width, int height, String attributions) {
        this.photoReference = photoReference;
        this.width = width;
        this.height = height;
        this.attributions = attributions;
    }

    public String getPhotoReference() {
        return photoReference;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getAttributions() {
        return attributions;
    }
}
