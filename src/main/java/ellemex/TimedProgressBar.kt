/*
 * A horizontal progress bar that fills from 0 to 100 over a set number of seconds. When a run
 * finishes without being cancelled, it reports its position to the TimeWatcher. Layout weight 1
 * with an end margin lets several bars share a row. resumeAnimation does nothing until
 * startAnimation has run, and restartWithDuration cancels the current run before beginning a fresh
 * one.
 */
package ellemex

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import app.ids.DrawableIds
import dpToPx

class TimedProgressBar(
    context: Context,
    private val position: Int,
    var durationInSeconds: Int,
    private val timeWatcher: TimeWatcher,
    private var progressDrawableRes: Int = DrawableIds.green_lightgrey_drawable
) : ProgressBar(context, null, 0, android.R.style.Widget_ProgressBar_Horizontal) {

    private var started = false
    init {
        initView()
    }

    private fun initView() {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
        params.marginEnd = dpToPx(5f, context)
        max = 100
        progress = 0
        layoutParams = params
        progressDrawable = ContextCompat.getDrawable(context, progressDrawableRes)
    }

    /**
     * Initialized after the init block, so the start value comes from the progress of 0 that
     * initView sets, and each run animates from 0 to 100.
     */
    private var progressAnimator: ObjectAnimator =
        ObjectAnimator.ofInt(this, "progress", progress, 100)

    fun resumeAnimation() {
        if (started) progressAnimator.resume()
    }

    fun startAnimation() {
        // A run that ended on its own was never cancelled, so its listener is still there.
        progressAnimator.removeAllListeners()
        progressAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) { }

            override fun onAnimationEnd(animation: Animator) {
                timeWatcher.onProgressEnd(position)
            }

            override fun onAnimationCancel(animation: Animator) {
                // Clearing listeners here also keeps the end that follows a cancel from reporting
                // the progress end.
                animation?.removeAllListeners()
            }

            override fun onAnimationStart(animation: Animator) { }
        })
        // Seconds to milliseconds, e.g. 5 gives 5000.
        progressAnimator.duration = (durationInSeconds * 1000).toLong()
        progressAnimator.start()
        // Marks that a run exists, so resumeAnimation only resumes after the first start.
        started = true
    }

    fun cancelAnimation() {
        progressAnimator.cancel()
    }

    fun pauseAnimation() {
        progressAnimator.pause()
    }

    /**
     * Cancelling first drops the old listener, so only the new run reports its end.
     */
    fun restartWithDuration(durationInSeconds: Int) {
        this.durationInSeconds = durationInSeconds
        cancelAnimation()
        startAnimation()
    }
}
