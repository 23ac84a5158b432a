// Stand-in for the Google Places SDK (not served here): the model type this app uses.
package com.google.android.libraries.places.api.model;

/** Reference to one photo of a place, with the members that PlacesRepository fills and reads. */
public class PhotoMetadata {

    private final String photoReference;
    private final int width;
    private final int height;

    private PhotoMetadata(Builder builder) {
        photoReference = builder.photoReference;
        width = builder.width;
        height = builder.height;
    }

    public static Builder builder(String photoReference) {
        return new Builder(photoReference);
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

    public static class Builder {

        private final String photoReference;
        private int width;
        private int height;

        private Builder(String photoReference) {
            this.photoReference = photoReference;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public PhotoMetadata build() {
            return new PhotoMetadata(this);
        }
    }
}
