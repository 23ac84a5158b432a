/*
 * Turns clicks on one view into an Observable of Unit. Subscribing on the main thread installs a
 * disposable that is also the view's click listener, so it emits on each click until disposal
 * clears the listener.
 */
package app.rx.view

import android.view.View
import app.rx.mainthread.ensureMainThread
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

internal class ViewClickObservable(
    private val view: View
) : Observable<Unit>() {
    override fun subscribeActual(observer: Observer<in Unit>) {
        if (!ensureMainThread(observer)) return

        val disposable = ClickDisposable(view, observer)
        // The observer receives the disposable before the listener is set, so it can dispose
        // before any click arrives.
        observer.onSubscribe(disposable)
        // onDispose() removes this listener from the view.
        view.setOnClickListener(disposable)
    }

    private class ClickDisposable(
        private val view: View,
        private val observer: Observer<in Unit>
    ) : MainThreadDisposable(), View.OnClickListener {
        override fun onDispose() {
            view.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            // Guards against a click that arrives after dispose but before onDispose has removed
            // the listener.
            if (!isDisposed()) observer.onNext(Unit)
        }
    }
}
