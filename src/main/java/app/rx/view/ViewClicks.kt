/*
 * Gives a view's clicks as an Observable of Unit.
 */
package app.rx.view

import android.view.View
import io.reactivex.Observable

fun View.clicks(): Observable<Unit> = ViewClickObservable(this)
