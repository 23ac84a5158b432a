/*
 * Exposes two place queries as live data of Resource, each run on an io thread and reported on the
 * main thread as LOADING, then SUCCESS or ERROR. fetchPlace builds new live data on every call and
 * keeps each subscription until the ViewModel is cleared. searchPlaces shares one live data,
 * queries nearby places when LocationHelper says location is enabled and otherwise uses
 * getPlaces(), and keeps only the latest search in a SerialDisposable registered with the parent.
 */
package app.places

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.common.LocationHelper
import app.data.PlacesRepository
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PlaceSearchViewModel(private var repository: PlacesRepository) : DisposableViewModel() {

    private val places = MutableLiveData<Resource<List<Place>>>()
    /**
     * Only compared once places holds a value, so the starting 0,0 cannot cause a cache hit by
     * itself.
     */
    private var lastLocation = LatLng(0.0, 0.0)
    /** The running search; a search for a new location disposes the one before it. */
    private val search = SerialDisposable().also { addDisposable(it) }

    fun fetchPlace(location: LatLng): LiveData<Resource<Place>> {
        val liveData = MutableLiveData<Resource<Place>>()
        val disposable = repository.getPlaceByLocation(location)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(LoadingConsumer(liveData))
            .subscribe(SuccessConsumer(liveData), ErrorConsumer(liveData))
        addDisposable(disposable)
        return liveData
    }

    fun searchPlaces(location: LatLng): LiveData<Resource<List<Place>>> {
        // Results are reused only while the location stays the same
        if (places.getValue() != null) {
            if (lastLocation == location) {
                return places
            }
        }
        lastLocation = location
        val disposable = (if (LocationHelper.isLocationEnabled()) repository.getNearbyPlaces(location)
                         else repository.getPlaces())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {
                places.setValue(Resource.loading())
            })
            .subscribe({
                places.setValue(Resource.success(it))
            }, {
                places.setValue(Resource.error(it))
            })
        // set disposes the previous search, so an older, slower result cannot overwrite a newer
        // one.
        search.set(disposable)
        return places
    }
}
