/*
 * Gathers RxJava subscriptions from subclasses through addDisposable and disposes all of them when
 * the ViewModel is cleared.
 */
package app.places

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class DisposableViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        clearDisposables()
    }

    private fun clearDisposables() = disposables.clear()
}
