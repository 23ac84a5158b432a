package app.rx.mainthread

import android.os.Looper
import h.a.a0.c
import h.a.s

// Fails the observer with an error when not called on the main thread.
fun ensureMainThread(observer: s<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // The observer must receive onSubscribe before any error.
        observer.onSubscribe(c.b())
        observer.onError(
            IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name)
        )
        return false
    }
    return true
}
