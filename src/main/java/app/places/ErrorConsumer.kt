/*
 * Posts a failed place request to the given live data as an ERROR Resource; used as the error
 * callback of a subscription.
 */
package app.places

import androidx.lifecycle.MutableLiveData
import com.google.android.libraries.places.api.model.Place
import io.reactivex.functions.Consumer

internal class ErrorConsumer(private val liveData: MutableLiveData<Resource<Place>>)
    : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        liveData.setValue(Resource.error(e))
    }
}
