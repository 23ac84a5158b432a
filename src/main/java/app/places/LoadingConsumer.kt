/*
 * Sets the given live data to LOADING as soon as a place request is subscribed; used with
 * doOnSubscribe, and the Disposable it receives goes unused.
 */
package app.places

import androidx.lifecycle.MutableLiveData
import com.google.android.libraries.places.api.model.Place
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class LoadingConsumer(
    private val liveData: MutableLiveData<Resource<Place>>
) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        liveData.setValue(Resource.loading())
    }
}
