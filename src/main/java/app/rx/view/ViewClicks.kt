package app.rx.view

import android.view.View
import h.a.l_2

/**
 * Each subscription replaces the view's current click listener and emits Unit per click.
 */
fun View.clicks(): l_2<Unit> = ViewClickObservable(this)
