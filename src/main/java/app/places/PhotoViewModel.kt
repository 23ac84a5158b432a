/*
 * Loads a place photo as a Bitmap through the repository, running the request on an io thread and
 * delivering results on the main thread. The single photo live data moves from LOADING to SUCCESS
 * or ERROR, and every call returns that same object. The subscription is handed to the parent
 * class, so it is disposed when the ViewModel is cleared.
 */
package app.places

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.PlacesRepository
import com.google.android.libraries.places.api.model.PhotoMetadata
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PhotoViewModel(private var repository: PlacesRepository) : DisposableViewModel() {

    private val photo = MutableLiveData<Resource<Bitmap>>()

    fun loadPhoto(photoMetadata: PhotoMetadata): LiveData<Resource<Bitmap>> {
        // A photo that was already requested is served from the cached live data
        if (photo.getValue() != null) {
            return photo
        }
        val disposable = repository.getPlacePhoto(photoMetadata)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {
                // This runs on the thread that calls loadPhoto, before the request starts on the
                // io thread.
                photo.setValue(Resource.loading())
            })
            .subscribe({
                photo.setValue(Resource.success(it))
            }, {
                photo.setValue(Resource.error(it))
            })
        addDisposable(disposable)
        return photo
    }
}
