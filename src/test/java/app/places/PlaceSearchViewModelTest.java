package app.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.brideto.brideto.Host;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.PhotoMetadata;
import com.google.android.libraries.places.api.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.data.PlacesRepository;

/** J13: place picking against the backend stand-in's nearby search and place photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceSearchViewModelTest {

    @Test
    public void nearbyPlacesTheNearestPlaceAndItsPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PlacesRepository repository = new PlacesRepository();
        PlaceSearchViewModel search = new PlaceSearchViewModel(repository);

        // Settles work the view model posts when it is created, before the first search.
        shadowOf(Looper.getMainLooper()).idle();
        search.searchPlaces(new LatLng(51.5074, -0.1278));
        // isIdle turns false once London's results are queued; this loop has no timeout of its
        // own.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);   // until London's places wait on the main thread; the search below drops them
        }
        // Only this later search is observed, so its data must not be London's.
        LiveData<Resource<List<Place>>> places = search.searchPlaces(new LatLng(48.8566, 2.3522));
        assertEquals(Resource.Status.SUCCESS, loaded(places));
        // Index 0 is Paris only if the London results were dropped.
        Place paris = places.getValue().getData().get(0);
        assertEquals("Paris", paris.getName());
        assertEquals("France", paris.getAddress());

        // Looks up the single place at these coordinates, apart from the search list above.
        LiveData<Resource<Place>> london = search.fetchPlace(new LatLng(51.5074, -0.1278));
        assertEquals(Resource.Status.SUCCESS, loaded(london));
        assertEquals("London", london.getValue().getData().getName());

        PhotoMetadata photo = paris.getPhotoMetadatas().get(0);
        LiveData<Resource<Bitmap>> picture = new PhotoViewModel(repository).loadPhoto(photo);
        assertEquals(Resource.Status.SUCCESS, loaded(picture));
        // The bitmap's width equals the width in the photo metadata.
        assertEquals(photo.getWidth(), picture.getValue().getData().getWidth());
    }

    private static Resource.Status loaded(LiveData<? extends Resource<?>> resource) throws InterruptedException {
        // The result of the wait is ignored: on a timeout the status is still LOADING and the
        // caller's assertion fails.
        Host.await(() -> resource.getValue().getStatus() != Resource.Status.LOADING, 15_000);
        return resource.getValue().getStatus();
    }
}
