package ellemex

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.VideoView
import dpToPx

/**
 * Plays a list of story slides inside container: the slide fills the screen and a row of
 * TimedProgressBars, one per slide, runs along the top. When a bar ends the next slide is shown,
 * and after the last one the listener's closeStory is called. A tap on the left third goes back
 * one slide, a tap elsewhere goes forward. Every slide shown is handed to
 * listener.onStatusDisplayed, which fills it and may pause and resume the timer while it loads.
 */
@SuppressLint("ViewConstructor")
class EllemexController(
    context: Context,
    private val views: ArrayList<EllemexView>,
    private val container: ViewGroup,
    private val listener: EllemexListener
) : FrameLayout(context), TimeWatcher {

    /**
     * The slide shown, or to be shown first when set before start().
     */
    var currentIndex: Int = 0

    private val slideFrame = FrameLayout(context)
    private val progressRow = LinearLayout(context)
    private val loader = ProgressBar(context)
    private val bars = ArrayList<TimedProgressBar>()

    init {
        addView(slideFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        progressRow.orientation = LinearLayout.HORIZONTAL
        val padding = dpToPx(8f, context)
        progressRow.setPadding(padding, padding, padding, padding)
        addView(progressRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        loader.visibility = View.GONE
        addView(loader, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // There is one bar per slide, fixed at construction, and each is built with its index so
        // that onProgressEnd can tell which bar ended.
        for (i in views.indices) {
            val bar = TimedProgressBar(context, i, views[i].durationInSeconds, this)
            bars.add(bar)
            progressRow.addView(bar)
        }
    }

    /**
     * Adds the player to the container and shows currentIndex. With no slides the story closes.
     */
    fun start() {
        if (views.isEmpty()) {
            listener.closeStory()
            return
        }
        // start() may be called again; the parent check keeps the player from being added to the
        // container twice.
        if (parent == null) {
            container.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // currentIndex may have been set out of range before start(); it is clamped to a real
        // slide.
        show(currentIndex.coerceIn(0, views.size - 1))
    }

    /**
     * Stops the current bar; withLoader also shows a spinner until resume().
     */
    fun pause(withLoader: Boolean) {
        if (withLoader) loader.visibility = View.VISIBLE
        // getOrNull covers an empty list, which has no bars.
        bars.getOrNull(currentIndex)?.pauseAnimation()
    }

    fun resume() {
        loader.visibility = View.GONE
        bars.getOrNull(currentIndex)?.resumeAnimation()
    }

    /**
     * Gives slide index its real length, e.g. once a video knows its duration, and runs its bar
     * again from the start.
     */
    fun updateDurationAndResume(index: Int, durationSeconds: Int) {
        loader.visibility = View.GONE
        bars.getOrNull(index)?.restartWithDuration(durationSeconds)
    }

    override fun onProgressEnd(position: Int) {
        // An end reported by a bar other than the current one is ignored.
        if (position == currentIndex) next()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // On the first slide a tap on the left restarts slide 0.
            if (event.x < width / 3f) show(maxOf(currentIndex - 1, 0)) else next()
        }
        // Every event is consumed; without taking ACTION_DOWN the view would not receive
        // ACTION_UP.
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        for (bar in bars) bar.cancelAnimation()
    }

    private fun next() {
        if (currentIndex + 1 < views.size) show(currentIndex + 1) else listener.closeStory()
    }

    /**
     * Earlier bars are shown full and later ones empty; the bar of index starts from zero.
     */
    private fun show(index: Int) {
        // On the first show currentIndex can equal index, so that same video is stopped before it
        // is shown again.
        val previous = views.getOrNull(currentIndex)?.view
        if (previous is VideoView) previous.stopPlayback()
        currentIndex = index
        for (i in bars.indices) {
            if (i == index) continue
            bars[i].cancelAnimation()
            bars[i].progress = if (i < index) 100 else 0
        }
        val view = views[index].view
        slideFrame.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        slideFrame.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        loader.visibility = View.GONE
        bars[index].restartWithDuration(views[index].durationInSeconds)
        // The listener is called last, so the bar is already running when it pauses or restarts
        // it.
        listener.onStatusDisplayed(view, this, index)
    }
}
