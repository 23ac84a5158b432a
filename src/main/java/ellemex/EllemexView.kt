/*
 * Pairs one slide's view with how many seconds it stays shown.
 */
package ellemex

import android.view.View

data class EllemexView(val view: View, val durationInSeconds: Int)
