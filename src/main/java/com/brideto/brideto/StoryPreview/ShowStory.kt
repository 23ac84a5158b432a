/*
 * Shows one user's statuses as a timed slideshow. onCreate reads the status group, the name and
 * the profile path from the intent, then creates one shared ImageView and one shared VideoView.
 * buildStories turns each image or video status into a slide, and EllemexController starts at the
 * first unread status. The controller then calls onStatusDisplayed for each slide, which pauses
 * the timer, loads the image through Picasso or starts the video, and resumes once the media is
 * ready. Statuses that have been viewed are marked read through the content provider.
 */
package com.brideto.brideto.StoryPreview

import android.content.ContentValues
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import ellemex.EllemexController
import ellemex.EllemexListener
import ellemex.EllemexView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.MemoryPolicy
import app.constants.MessageStatus
import com.brideto.brideto.ContentProviders.MyContentProviders
import app.model.StatusEntry
import app.model.StatusGroup as UserStatuses
import com.brideto.brideto.R

import java.io.File

import org.webrtc.ContextUtils

/**
 * Full-screen story viewer for one user's statuses. It also acts as the EllemexListener, so the
 * controller calls back here to fill each slide and to close.
 */
class ShowStory : AppCompatActivity(), EllemexListener {
    /**
     * -1 means no unread status has been found yet. saveStatusIndex writes it only while it is
     * negative, so the earliest unread status wins.
     */
    private var currentStatusIndex = -1
    lateinit var backNavigation: ImageView
    lateinit var userStatuses: UserStatuses
    /**
     * Every image slide reuses this single view, and every video slide reuses status_video_view;
     * each new slide loads into the same instance.
     */
    lateinit var status_image_view: ImageView
    lateinit var profilePic: ImageView
    lateinit var userName: TextView
    lateinit var status_video_view: VideoView
    lateinit var ellemex: EllemexController

    /**
     * Both shared views must already be initialised, or the lateinit access throws. Statuses whose
     * state is neither status_img nor status_vid get no slide. Example: [read image, unread video,
     * unread image] gives currentStatusIndex 1 and slides of 5, 60 and 5 seconds.
     */
    fun buildStories(userStatuses: UserStatuses): ArrayList<EllemexView> {
        val list = ArrayList<EllemexView>()
        for (i in userStatuses.statuses.indices) {
            val status = userStatuses.statuses[i]
            // The start index becomes the first status whose state is not readStatus. It is 0 if
            // every status is read.
            saveStatusIndex(status, i)
            if (status.state.equals("status_img", ignoreCase = true)) {
                list.add(EllemexView(status_image_view, 5))
            } else if (status.state.equals("status_vid", ignoreCase = true)) {
                // The 60 seconds holds only until VideoStartListener reports the real length
                // through updateDurationAndResume.
                list.add(EllemexView(status_video_view, 60))
            }
        }
        return list
    }

    override fun closeStory() {
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ellemex.removeAllViews()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_custom_status)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The cast throws if the extra is missing or has another type.
        userStatuses = intent.getSerializableExtra("user_status") as UserStatuses
        val profilePath = intent.getStringExtra("profie_pic")
        val userName = intent.getStringExtra("user_name")
        backNavigation = findViewById<View>(R.id.backNavigation) as ImageView
        profilePic = findViewById<View>(R.id.profilePic) as ImageView
        this.userName = findViewById<View>(R.id.userName) as TextView
        this.userName.text = userName
        // A null path leaves the profile picture as the layout's default.
        if (profilePath != null) {
            if (profilePath.contains("Brideto_no_photo")) {
                profilePic.setImageResource(R.drawable.ic_profile_icon)
            } else {
                val requestBuilder: RequestBuilder<Drawable?> =
                    Glide.with(ContextUtils.getApplicationContext()).load(Uri.fromFile(File(profilePath)))
                requestBuilder.into(profilePic)
            }
        }
        backNavigation.setOnClickListener { view: View? -> finish() }
        // These views are created before buildStories because it puts them into the slides.
        status_image_view = ImageView(this)
        status_video_view = VideoView(this)
        val stories: ArrayList<EllemexView> = buildStories(userStatuses)
        val ellemexContainer: RelativeLayout = findViewById<View>(R.id.jambora) as RelativeLayout
        ellemex = EllemexController(this, stories, ellemexContainer, this)
        // Turns the -1 sentinel into 0 when every status is read.
        ellemex.currentIndex = maxOf(currentStatusIndex, 0)
        ellemex.start()
    }

    /**
     * Only records the index of the first status not read. It never writes the read state, which
     * markStatusViewed does.
     */
    fun saveStatusIndex(status: StatusEntry, activeIndex: Int) {
        if (currentStatusIndex < 0 && !status.statusState.equals(MessageStatus.readStatus, ignoreCase = true)) {
            this.currentStatusIndex = activeIndex
        }
    }

    /**
     * The index i is used directly to read userStatuses.statuses.
     */
    override fun onStatusDisplayed(view: View, ellemex: EllemexController, i: Int) {
        // Pauses right away so the slide timer does not run while the media is still loading. The
        // image callback and the video info listener resume it, as does a status with no URL.
        ellemex.pause(true)
        val status: StatusEntry = userStatuses.statuses[i]
        if (status.state.equals("status_img", ignoreCase = true)) {
            if (view is ImageView) {
                val filePath = status.statusDownloadUrl
                if (filePath != null) {
                    loadStatusImage(ellemex, view, filePath, status)
                } else {
                    showPlaceholder(view)
                    ellemex.resume()
                }
            }
        } else if (status.state.equals("status_vid", ignoreCase = true)) {
            if (view is VideoView) {
                val filePath = status.statusDownloadUrl
                if (filePath != null) {
                    playStatusVideo(view, i, ellemex, filePath)
                    // A video is marked read as soon as playback starts, while an image waits for
                    // Picasso's onSuccess.
                    markStatusViewed(status)
                } else {
                    Toast.makeText(
                        applicationContext,
                        "Video Status Is Not Ready",
                        Toast.LENGTH_SHORT
                    ).show()
                    ellemex.resume()
                }
            }
        }
    }

    /**
     * Sets status_state to readStatus in the row whose id equals status.getTime(). For example, a
     * time of 42 gives the selection "id=42". The count of updated rows is ignored.
     */
    fun markStatusViewed(status: StatusEntry) {
        val viewStatuses = ContentValues()
        viewStatuses.put("status_state", MessageStatus.readStatus)
        contentResolver.update(
            MyContentProviders.statusesUri,
            viewStatuses,
            "id=" + status.getTime(),
            null
        )
    }

    /**
     * Shows the file_ne drawable when an image status has no download URL.
     */
    fun showPlaceholder(view: ImageView) {
        view.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.file_ne
            )
        )
    }

    fun loadStatusImage(
        ellemex: EllemexController,
        view: View,
        imageUrl: String,
        status: StatusEntry
    ) {
        // Pauses the controller here as well, so the slide holds until one of the callbacks below
        // resumes it.
        ellemex.pause(true)
        val requestCreator: RequestCreator = Picasso.get().load(imageUrl)
        // Picasso neither reads this image from its memory cache nor stores it there, so every
        // display loads it again.
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        requestCreator.into((view as ImageView), object : Callback {
            override fun onSuccess() {
                ellemex.resume()
                markStatusViewed(status)
            }

            // On failure the story goes on and the status stays unread.
            override fun onError(e: Exception?) {
                // The toast text can be null when e or its message is null.
                Toast.makeText(this@ShowStory, e?.localizedMessage, Toast.LENGTH_LONG)
                    .show()
                e?.printStackTrace()
                ellemex.resume()
            }
        })
    }

    fun playStatusVideo(
        videoView: VideoView,
        i: Int,
        ellemex: EllemexController,
        videourl: String
    ) {
        val videoUrl = Uri.parse(videourl)
        if (videoUrl != null) videoView.setVideoURI(videoUrl)
        videoView.requestFocus()
        videoView.start()
        // Only the rendering-start event is acted on; this listener learns the duration.
        videoView.setOnInfoListener(VideoStartListener(ellemex, i, videoView))
    }

    /**
     * Waits for the first rendered video frame, then passes the slide index and the video length
     * to the controller.
     */
    internal class VideoStartListener(
        private val ellemex: EllemexController,
        private val i: Int,
        private val videoView: VideoView
    ) :
        MediaPlayer.OnInfoListener {
        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // Turns milliseconds into whole seconds: 14,500 ms becomes 14.
                ellemex.updateDurationAndResume(i, videoView.getDuration() / 1000)
                // True marks the rendering-start event as handled; all other events return false.
                return true
            }
            return false
        }
    }
}
