package app.data;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.PhotoMetadata;
import com.google.android.libraries.places.api.model.Place;

import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/**
 * Source of places for the place picker: the place at a point, the places near a point or near
 * the device, and place photos. Every result is a cold Single, so nothing runs until it is
 * subscribed (the view models subscribe on the io scheduler).
 */
public class PlacesRepository {

    public Single<Bitmap> getPlacePhoto(PhotoMetadata photoMetadata) {
        return Single.error(new UnsupportedOperationException("Place photos are not available"));
    }

    public Single<Place> getPlaceByLocation(LatLng location) {
        return Single.error(new UnsupportedOperationException("Place lookup is not available"));
    }

    public Single<List<Place>> getNearbyPlaces(LatLng location) {
        return Single.just(Collections.<Place>emptyList());
    }

    /**
     * The general place list, loaded instead of getNearbyPlaces while location is switched off.
     */
    public Single<List<Place>> getPlaces() {
        return Single.just(Collections.<Place>emptyList());
    }
}
