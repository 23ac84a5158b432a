package app.rx.mainthread

import android.os.Looper
import io.reactivex.disposables.Disposables
import io.reactivex.Observer

// Fails the observer with an error when not called on the main thread.
fun ensureMainThread(observer: Observer<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // The observer must receive onSubscribe before any error.
        observer.onSubscribe(Disposables.empty())
        observer.onError(
            IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name)
        )
        return false
    }
    return true
}
