/*
 * Posts a fetched Place to the given live data as a SUCCESS Resource; used as the success callback
 * of a subscription.
 */
package app.places

import androidx.lifecycle.MutableLiveData
import com.google.android.libraries.places.api.model.Place
import io.reactivex.functions.Consumer

internal class SuccessConsumer(private val liveData: MutableLiveData<Resource<Place>>)
    : Consumer<Place> {

    override fun accept(place: Place) {
        liveData.setValue(Resource.success(place))
    }
}
