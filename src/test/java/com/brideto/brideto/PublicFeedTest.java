package com.brideto.brideto;

import static com.brideto.brideto.MediaPickTest.clip;
import static com.brideto.brideto.MediaPickTest.jpeg;
import static com.brideto.brideto.MediaPickTest.pickFromMediaStore;
import static com.brideto.brideto.MediaPickTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.StaggerdGlobalFeed.FeedItem;
import com.brideto.brideto.StaggerdGlobalFeed.ImageDisplayGobal;
import com.brideto.brideto.StaggerdGlobalFeed.StaggeredFeedAdapter;
import com.brideto.brideto.StaggerdGlobalFeed.VideoDisplayGolbal;
import com.brideto.brideto.UserProfile.UserProfile;
import com.brideto.brideto.UserProfile.UserPostsAdapter;
import com.brideto.brideto.UserProfile.UserProfileDisplayGobal;
import com.brideto.brideto.UserProfile.UserProfileVideoDisplayGolbal;
import com.brideto.brideto.Webrtc.Activity.StatusEditorActivity;
import com.brideto.brideto.Webrtc.Activity.TrimmerActivity;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The public feed tab of 15550000001 (J19): an image and a video posted from its menu, listed after
 * a refresh, opened, found on the poster's profile and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicFeedTest {

    @Test
    public void imagePostIsListedOpenedOnItsPostersProfileAndDeleted() throws Exception {
        MainMenuActivity menu = StatusesTest.openTab(R.id.globalStatus);
        RecyclerView grid = menu.findViewById(R.id.recyclerView);
        // The first page must be on screen before anything is posted, so the id read next and the
        // refresh below compare against a settled list.
        assertTrue(Host.await(() -> grid.getAdapter() != null, 15_000));
        // Read before posting, so the wait below can tell the new post has arrived when the newest
        // id changes. An empty feed gives 0.
        int newest = newestPostId();
        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_image, 0);
        Intent editing = StatusesTest.pick(menu, "image/*",
                pickFromMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "sun.jpg", "image/jpeg", jpeg()));
        assertEquals(StatusEditorActivity.class.getName(), editing.getComponent().getClassName());
        StatusEditorActivity editor = Robolectric.buildActivity(StatusEditorActivity.class, editing).setup().get();
        editor.findViewById(R.id.imgSave).performClick();
        assertTrue(Host.await(editor::isFinishing, 10_000));
        // Robolectric does not hand results between activities on its own, so the editor's result
        // goes to the menu here as the platform would deliver it.
        shadowOf(menu).receiveResult(editing, Activity.RESULT_OK, result(editor));
        // Ids are compared rather than counts, so a first page that drops an older post as a new
        // one arrives still shows the change.
        assertTrue(Host.awaitWithServices(() -> newestPostId() != newest, 30_000));
        // The feed is newest first, so index 0 is the post just made.
        JSONObject post = feed().getJSONObject(0);
        assertEquals("15550000001", post.getString("feed_userjid"));
        // The image is served under media_url with ".jpeg" appended. ImageIO.read returns null for
        // bytes it cannot read as an image.
        assertNotNull(ImageIO.read(new URL(post.getString("media_url") + ".jpeg")));

        // The grid was filled before the post existed, so only a pull-to-refresh lists it.
        View cell = refreshedFirstCell(menu, grid);
        assertEquals("Ann", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        cell.findViewById(R.id.image).performClick();
        // Taken right after the tap, before the retry below can add anything to the queue of
        // started activities.
        Intent display = shadowOf(menu).getNextStartedActivity();
        RecyclerView.Adapter<?> refreshed = grid.getAdapter();
        menu.findViewById(R.id.try_again).performClick();   // the first page once more lists each post once
        // A reload installs a new adapter, so a change of identity marks that it finished.
        assertTrue(Host.await(() -> grid.getAdapter() != refreshed, 15_000));
        // A page appended to itself would count double and fail here.
        assertEquals(feed().length(), grid.getAdapter().getItemCount());
        assertEquals(ImageDisplayGobal.class.getName(), display.getComponent().getClassName());
        assertEquals(post.getString("media_url"), display.getStringExtra("media_url"));
        ImageDisplayGobal image = Robolectric.buildActivity(ImageDisplayGobal.class, display).setup().get();
        image.findViewById(R.id.userName).performClick();

        // This is the poster's profile, reached through the name on the display screen.
        UserProfile profile = ownProfile(shadowOf(image).getNextStartedActivity());
        profile.findViewById(R.id.sendMessage).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the full JID with the xmpp domain, not by the bare number.
        assertEquals("15550000001@xmpp.example", chat.getStringExtra("com.heypickcup.Activities.chatActivity.remoteuser"));
        firstPost(profile).findViewById(R.id.image).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        // The extra holds the id as text while the JSON holds an int, so both are compared as
        // strings.
        assertEquals(String.valueOf(post.getInt("newfeed_id")), opened.getStringExtra("post_id"));
        deleteAndReturnToTheProfile(Robolectric.buildActivity(UserProfileDisplayGobal.class, opened).setup().get(), post);
    }

    @Test
    public void videoPostIsListedPlayedOnItsPostersProfileAndDeleted() throws Exception {
        MainMenuActivity menu = StatusesTest.openTab(R.id.globalStatus);
        RecyclerView grid = menu.findViewById(R.id.recyclerView);
        assertTrue(Host.await(() -> grid.getAdapter() != null, 15_000));
        int newest = newestPostId();
        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_video, 0);
        Intent trimming = StatusesTest.pick(menu, "video/*",
                pickFromMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "waves.mp4", "video/mp4", clip()));
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trimming).setup().get();
        trimmer.findViewById(R.id.trim_save).performClick();
        assertTrue(Host.await(trimmer::isFinishing, 10_000));
        shadowOf(menu).receiveResult(trimming, Activity.RESULT_OK, result(trimmer));
        assertTrue(Host.awaitWithServices(() -> newestPostId() != newest, 30_000));
        JSONObject post = feed().getJSONObject(0);
        // The URL is the assertion message, so a mismatch shows what the backend returned.
        assertTrue(post.getString("media_url"), post.getString("media_url").matches("https://mm1\\.messenger\\.example/files/videos/.+\\.mp4"));

        View cell = refreshedFirstCell(menu, grid);
        // Only video cells show the play button.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.play).getVisibility());
        cell.findViewById(R.id.play).performClick();
        Intent display = shadowOf(menu).getNextStartedActivity();
        assertEquals(post.getString("media_url"), display.getStringExtra("media_url"));
        VideoDisplayGolbal video = Robolectric.buildActivity(VideoDisplayGolbal.class, display).setup().get();
        // A non-null player means the screen built one for the clip when it was set up.
        assertNotNull(((PlayerView) video.findViewById(R.id.videoFullScreenPlayer)).getPlayer());
        video.findViewById(R.id.userName).performClick();

        UserProfile profile = ownProfile(shadowOf(video).getNextStartedActivity());
        // Video posts open from the play button, not from the image.
        firstPost(profile).findViewById(R.id.play).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(String.valueOf(post.getInt("newfeed_id")), opened.getStringExtra("post_id"));
        UserProfileVideoDisplayGolbal own = Robolectric.buildActivity(UserProfileVideoDisplayGolbal.class, opened).setup().get();
        assertNotNull(((PlayerView) own.findViewById(R.id.videoFullScreenPlayer)).getPlayer());
        deleteAndReturnToTheProfile(own, post);
    }

    @Test
    public void aProfileWithNoPostsOrNoNetworkTakesItsSpinnerAway() throws Exception {
        Host.startProcess();
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, nobodysProfile()).setup().get();
        RecyclerView posts = profile.findViewById(R.id.recyclerView);
        assertTrue(Host.await(() -> posts.getAdapter() != null, 15_000));
        // progressDialog is a static field, so the check after the second setup reads what that
        // setup left there.
        assertFalse(UserProfile.progressDialog.isShowing());
        // With no active network the profile takes its offline path, and the spinner must still go
        // away.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(UserProfile.class, nobodysProfile()).setup();
        assertFalse(UserProfile.progressDialog.isShowing());
    }

    /**
     * Raw types let one loop drive two adapters whose holder types differ.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    public void aCellThatShowedAnImageAndNowAVideoOpensNoImageOnATap() throws Exception {
        Host.startProcess();
        UserProfile screen = Robolectric.buildActivity(UserProfile.class, nobodysProfile()).setup().get();
        // Both items belong to one poster. Item 0 is an image and item 1 is a video with a
        // thumbnail.
        List<FeedItem> items = List.of(
                new FeedItem(1, "15550000009", "https://mm1.messenger.example/files/images/a", "image", 1, "", "", "Nobody", "Brideto_no_photo", ""),
                new FeedItem(2, "15550000009", "https://mm1.messenger.example/files/videos/b.mp4", "video", 1, "", "", "Nobody", "Brideto_no_photo", "b.jpg"));
        for (RecyclerView.Adapter adapter : List.of(new StaggeredFeedAdapter(screen, items), new UserPostsAdapter(screen, items))) {
            // One holder is bound to the image and then to the video, as RecyclerView reuses a
            // cell on scrolling.
            RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(screen.findViewById(R.id.recyclerView), 1);
            adapter.onBindViewHolder(cell, 0);
            adapter.onBindViewHolder(cell, 1);
            cell.itemView.findViewById(R.id.image).performClick();
            // A tap on the image of a cell now bound to a video must not start the image screen
            // left over from the earlier bind.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /** The intent of the profile of a number that has posted nothing. */
    private static Intent nobodysProfile() {
        // 15550000009 has posted nothing.
        return new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra("user_profile_pic", "Brideto_no_photo")
                .putExtra("user_name", "Nobody").putExtra("user_number", "15550000009");
    }

    /** Opens the profile of 15550000001 from its intent; it lists the posts the backend has of that number. */
    private static UserProfile ownProfile(Intent intent) throws Exception {
        assertEquals(UserProfile.class.getName(), intent.getComponent().getClassName());
        assertEquals("15550000001", intent.getStringExtra("user_number"));
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, intent).setup().get();
        RecyclerView posts = profile.findViewById(R.id.recyclerView);
        assertTrue(Host.await(() -> posts.getAdapter() != null, 15_000));
        // The profile lists exactly the backend's first page for the number.
        assertEquals(postsOf("15550000001").length(), posts.getAdapter().getItemCount());
        return profile;
    }

    private static View firstPost(UserProfile profile) throws InterruptedException {
        RecyclerView posts = profile.findViewById(R.id.recyclerView);
        // Cells are laid out after the adapter is set, so position 0 may not exist yet.
        assertTrue(Host.await(() -> posts.getLayoutManager().findViewByPosition(0) != null, 5_000));
        return posts.getLayoutManager().findViewByPosition(0);
    }

    /** Deletes the post from its screen, as its poster; the profile opens again and the feed no longer lists it. */
    private static void deleteAndReturnToTheProfile(Activity screen, JSONObject post) throws Exception {
        View delete = screen.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(screen::isFinishing, 15_000));
        assertEquals(UserProfile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONArray posts = feed();
        // Only the first page is checked. The deleted post was the newest, so it would appear
        // there.
        for (int i = 0; i < posts.length(); i++) {
            assertFalse(posts.getJSONObject(i).getInt("newfeed_id") == post.getInt("newfeed_id"));
        }
    }

    /** Pulls the feed down to refresh it; gives the first cell of the new list. */
    private static View refreshedFirstCell(MainMenuActivity menu, RecyclerView grid) throws Exception {
        RecyclerView.Adapter<?> shown = grid.getAdapter();
        SwipeRefreshLayout swipe = menu.findViewById(R.id.swipeRefresh);
        float x = swipe.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // The touch goes down 10 px from the top, mid-width, as a finger starts a pull.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // 16 moves of 40 px take the touch from 10 to 640. Event times rise with y, so the gesture
        // stays ordered.
        for (int y = 40; y <= 640; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, 640, 0));
        // The release past the pull distance must leave the layout refreshing.
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, and frames are what run a view animation: the spinner's
        // animation to its place ends as its last frame would end it, and then the refresh starts.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever of the two children is not the grid.
        animationEnd.invoke(swipe.getChildAt(swipe.indexOfChild(grid) == 0 ? 1 : 0));
        // Both a new adapter and a laid-out first cell are required, since the cell is returned.
        assertTrue(Host.await(() -> grid.getAdapter() != shown && grid.getLayoutManager().findViewByPosition(0) != null, 15_000));
        return grid.getLayoutManager().findViewByPosition(0);
    }

    /** The first page of the public feed as the backend lists it (newest first). */
    private static JSONArray feed() throws Exception {
        // The reply is an array whose first element is the page of posts. "skip" 0 asks for the
        // first page.
        return new JSONArray(Peer.post("https://api.example/webpath1/fetch_feeds.php", "skip", "0")).getJSONArray(0);
    }

    private static JSONArray postsOf(String number) throws Exception {
        return new JSONArray(Peer.post("https://api.example/webpath1/fetch_user_feed.php", "skip", "0", "user_jid", number)).getJSONArray(0);
    }

    private static int newestPostId() {
        try {
            JSONArray posts = feed();
            // An empty feed yields 0 so the comparison still works.
            return posts.length() == 0 ? 0 : posts.getJSONObject(0).getInt("newfeed_id");
        } catch (Exception e) {
            // The exception is made unchecked so the method can be called inside the lambdas given
            // to Host.await.
            throw new IllegalStateException(e);
        }
    }
}
