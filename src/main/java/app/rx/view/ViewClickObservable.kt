package app.rx.view

import android.view.View
import app.rx.mainthread.ensureMainThread
import h.a.l_2
import h.a.s
import h.a.z.a

internal class ViewClickObservable(
    private val view: View
) : l_2<Unit>() {
    override fun subscribeActual(observer: s<in Unit>) {
        if (!ensureMainThread(observer)) return

        val disposable = ClickDisposable(view, observer)
        // onSubscribe comes before the listener is attached, so the observer can dispose before
        // any click arrives.
        observer.onSubscribe(disposable)
        // k() removes this listener from the view.
        view.setOnClickListener(disposable)
    }

    private class ClickDisposable(
        private val view: View,
        private val observer: s<in Unit>
    ) : a(), View.OnClickListener {
        override fun k() {
            view.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            if (!j()) observer.onNext(Unit)
        }
    }
}
