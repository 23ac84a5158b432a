package app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.PhotoMetadata;
import com.google.android.libraries.places.api.model.Place;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.torvotra.pingplacepicker.model.Photo;
import com.torvotra.pingplacepicker.model.Result;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import okio.Okio;

/**
 * Source of places for the place picker: the place at a point, the places near a point or near
 * the device, and place photos. Every result is a cold Single, so nothing runs until it is
 * subscribed (the view models subscribe on the io scheduler).
 */
public class PlacesRepository {

    private static final String NEARBY_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    private static final String PHOTO_URL = "https://maps.googleapis.com/maps/api/place/photo";

    /**
     * Built once per repository and reused by every search.
     */
    private final JsonAdapter<List<Result>> resultsAdapter = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(List.class, Result.class));

    /** The photo, at the width its metadata gives. */
    public Single<Bitmap> getPlacePhoto(PhotoMetadata photoMetadata) {
        return Single.fromCallable(() -> {
            String url = Uri.parse(PHOTO_URL).buildUpon()
                    .appendQueryParameter("photoreference", photoMetadata.getPhotoReference())
                    .appendQueryParameter("maxwidth", String.valueOf(photoMetadata.getWidth()))
                    .build().toString();
            // The stream is closed whether or not decoding succeeds. decodeStream answers null for
            // data it cannot decode, which is turned into an error, because a Single may not emit
            // null.
            try (InputStream in = open(url)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not a picture: " + url);
                }
                return bitmap;
            }
        });
    }

    /** The nearest place to the point. */
    public Single<Place> getPlaceByLocation(LatLng location) {
        // An empty nearby list makes this Single fail with NoSuchElementException rather than emit
        // nothing.
        return getNearbyPlaces(location).flatMapObservable(Observable::fromIterable).firstOrError();
    }

    /** The places around the point, nearest first. */
    public Single<List<Place>> getNearbyPlaces(LatLng location) {
        return Single.fromCallable(() -> {
            String url = Uri.parse(NEARBY_SEARCH_URL).buildUpon()
                    .appendQueryParameter("location", location.latitude + "," + location.longitude)
                    .appendQueryParameter("rankby", "distance")
                    .build().toString();
            List<Place> places = new ArrayList<>();
            for (Result result : search(url)) {
                places.add(toPlace(result));
            }
            return places;
        });
    }

    /**
     * The general place list, loaded instead of getNearbyPlaces while location is switched off.
     * With no point to search around, it stays empty.
     */
    public Single<List<Place>> getPlaces() {
        return Single.just(Collections.<Place>emptyList());
    }

    /** Reads the answer's "results"; a status other than OK or ZERO_RESULTS is an error. */
    private List<Result> search(String url) throws IOException {
        // If "results" is absent the list stays empty. If "status" is absent it stays null and the
        // check below fails.
        List<Result> results = Collections.emptyList();
        String status = null;
        try (JsonReader reader = JsonReader.of(Okio.buffer(Okio.source(open(url))))) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("status")) {
                    status = reader.nextString();
                } else if (name.equals("results")) {
                    results = resultsAdapter.fromJson(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        // ZERO_RESULTS counts as success and yields an empty list.
        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
            throw new IOException("Nearby search failed: " + status);
        }
        return results;
    }

    private static Place toPlace(Result result) {
        List<PhotoMetadata> photos = new ArrayList<>();
        // A result without photos gets an empty metadata list, not null.
        if (result.getPhotos() != null) {
            for (Photo photo : result.getPhotos()) {
                photos.add(PhotoMetadata.builder(photo.getPhotoReference())
                        .setWidth(photo.getWidth()).setHeight(photo.getHeight()).build());
            }
        }
        return Place.builder()
                .setId(result.getPlaceId())
                .setName(result.getName())
                .setAddress(result.getVicinity())
                .setLatLng(new LatLng(result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng()))
                .setPhotoMetadatas(photos)
                .build();
    }

    private static InputStream open(String url) throws IOException {
        // getResponseCode sends the request. Any status other than 200 becomes an IOException, so
        // the Single fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        return connection.getInputStream();
    }
}
