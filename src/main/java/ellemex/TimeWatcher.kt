package ellemex

/**
 * Told when the progress bar at a story position has run to its end.
 */
interface TimeWatcher {
    /**
     * position is the bar's slide index, counted from 0.
     */
    fun onProgressEnd(position: Int)
}
