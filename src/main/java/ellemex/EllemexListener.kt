package ellemex

import android.view.View

/**
 * The screen that hosts an EllemexController. onStatusDisplayed fills the slide view that has just
 * been shown at index i; closeStory is called after the last slide or a tap past it.
 */
interface EllemexListener {
    fun onStatusDisplayed(view: View, ellemex: EllemexController, i: Int)

    /**
     * Also called from start() when there are no slides.
     */
    fun closeStory()
}
