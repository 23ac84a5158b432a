/*
 * Shows a three-column staggered grid of feed posts fetched from a server, and lets the user pick
 * an image or video to post to that feed. onCreateView checks connectivity and calls
 * replaceFeeds("0"), which POSTs a skip offset, parses the reply into FeedItem objects in
 * feedItems and sets a new adapter. Failed requests, offline starts, the try-again button and
 * pull-to-refresh all post retryRunnable on handler, which swaps the loading animation for the
 * error view. Media posts run through chained activity results: a chooser (2121 or 3131), then the
 * editor (31) or trimmer (3), then a disk-space check before MediaSender uploads the file.
 */
package com.brideto.brideto.Webrtc.Fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.R;
import com.brideto.brideto.StaggerdGlobalFeed.FeedItem;
import com.brideto.brideto.StaggerdGlobalFeed.StaggeredFeedAdapter;
import com.brideto.brideto.Webrtc.Activity.SetActivity;
import com.brideto.brideto.Webrtc.Activity.StatusEditorActivity;
import com.brideto.brideto.Webrtc.Activity.TrimmerActivity;
import com.yalantis.ucrop.util.FileUtils;

import app.auth.phone.EnoughSpaceDialog;
import app.chat.media.MediaSender;
import app.model.ChatInfo;
import app.prefs.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ContextUtils;

/**
 * onAttach(Context) requires the host to implement OnFragmentInteractionListener; since that
 * interface is empty, only the type is checked.
 */
public class GlobalFeedFragment extends Fragment {

    public static final String TAG = GlobalFeedFragment.class.getSimpleName();

    //views
    Toolbar toolbar;
    RecyclerView recyclerView;

    /**
     * Backs the adapter. replaceFeeds assigns a new list on each successful parse, while
     * appendFeeds adds to the current one; each adapter is given whatever list is current when it
     * is built.
     */
    private List<FeedItem> feedItems;

    LinearLayout issueLayout, animationLayout;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Created lazily from the activity by the first request and reused by every later request.
     */
    RequestQueue requestQueue;
    /**
     * Both handler and retryRunnable are assigned in onCreateView before any request is queued, so
     * the error listener can post without a null check; the constructor leaves retryRunnable null.
     */
    private Handler handler;
    Runnable retryRunnable;

    /**
     * Reacts the same way to every Volley error type: after 1.2 s it posts retryRunnable, hiding
     * the loading animation and showing the error view with its try-again button.
     */
    public class FeedErrorListener implements Response.ErrorListener {
        public String tag;
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "In error=");
            if (error instanceof NetworkError || error instanceof
                    ServerError || error instanceof
                    AuthFailureError || error instanceof ParseError) {

            } else if (error instanceof TimeoutError) {
            }
            // The same 1.2 s delay is used by the try-again and swipe-refresh offline paths, so
            // every failure route lands on the error view after the same pause.
            handler.postDelayed(retryRunnable, 1200);
            Log.d(TAG, "Failed with error msg:\t" + error.getMessage());
        }
    }

    /**
     * Base type for the anonymous response listeners in appendFeeds and replaceFeeds, each of
     * which supplies onResponse.
     */
    public abstract class FeedResponseListener implements Response.Listener<String> {
        public String tag;
    }

    /**
     * Starts with an empty list so an adapter built before any load never receives null.
     */
    public GlobalFeedFragment() {
        feedItems = new ArrayList<>();
        retryRunnable = null;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach, so a host that does not implement the interface crashes here
        // instead of later.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Calls getActivity, so it is only valid while the fragment is attached; a connection that is
     * still being set up counts as available.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void openImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result arrives in onActivityResult under request code 2121.
        startActivityForResult(Intent.createChooser(intent, "Select Status Image"), 2121);
    }

    private void openVideoChooser() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result arrives in onActivityResult under request code 3131.
        startActivityForResult(Intent.createChooser(intent, "Select Status Video"), 3131);
    }

    /**
     * Drives the posting chain: 2121 (image picked) opens the editor as 31, 31 uploads the edited
     * image, 3131 (video picked) opens the trimmer as 3, and 3 uploads the trimmed video.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "Status OnActivtiyCalled" + String.valueOf(requestCode));
        // A cancelled result is ignored for every request code, so the chain stops at whichever
        // step the user backed out of.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2121) {
                Uri selectedImage = data.getData();
                FileUtils.getPath(getContext(), selectedImage);
                Intent intent = new Intent(getActivity(), StatusEditorActivity.class);
                intent.setDataAndType(selectedImage, "image/*");
                // The editor's result comes back as request code 31 and carries the edited file
                // path in the "status_image" extra.
                startActivityForResult(intent, 31);
            } else if (requestCode == 31) {
                String mTempFilterdImgPath;
                mTempFilterdImgPath = data.getStringExtra("status_image");
                Log.e(TAG, "TempFilter Img: " + mTempFilterdImgPath);

                // The upload only starts when free space exceeds the file's size; otherwise
                // hasEnoughDiskSpace logs the problem and returns false.
                if (hasEnoughDiskSpace(mTempFilterdImgPath)) {
                    ChatInfo info = new ChatInfo();
                    info.message = mTempFilterdImgPath;
                    MediaSender.getInstance().startGlobalImagePostUpload(ContextUtils.getApplicationContext(),info,
                            AppPreferences.getInstance().getUserId());
                }
            } else if (requestCode == 3131) {
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    // The trimmer receives the file path and the duration, and its result returns
                    // as request code 3.
                    startVideoTrimmer(selectedUri);

                } else {
                    Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 3 && data != null) {
                String selectedVideo;
                selectedVideo = data.getStringExtra("status_video");
                Log.e(TAG, "Trimed Video : " + selectedVideo);

                if (hasEnoughDiskSpace(selectedVideo)) {
                    ChatInfo info = new ChatInfo();
                    info.message = selectedVideo;
                    MediaSender.getInstance().handleGlobalVideoPost(ContextUtils.getApplicationContext(),
                            info, AppPreferences.getInstance().getUserId(), "dummy@chat.example");
                }


            }


        }
    }

    /**
     * Compares ChatActivity.getFreeDiskSpace() with File.length(), strictly. With 5 MB free and an
     * 8 MB file the result is false. Equal sizes also give false. File.length() returns 0 for a
     * missing path, so a missing file passes whenever any space is free.
     */
    private boolean hasEnoughDiskSpace(String filePath) {

        File file = new File(filePath);
        if (ChatActivity.getFreeDiskSpace() > file.length()) {
            return true;
        }
        Log.e("Message Error", "No Disk Space for Message");
        showStorageWarning();
        return false;
    }

    private void showStorageWarning() {
        EnoughSpaceDialog dialog = new EnoughSpaceDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
        // A retained instance survives activity recreation, so feedItems and the request queue
        // outlive a rotation and onCreate is not run again for it.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments so only menu_global's entries
        // appear while this fragment is shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_global, menu);
        ActionBar bar = getActivity().getActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
        }
        // Uses the toolbar looked up in onCreateView; options menus are built after
        // setHasOptionsMenu(true) there, so the field is set by this point.
        toolbar.setTitle("Chatterbox");
        MenuItem menuItemImage = menu.findItem(R.id.menu_image);
        MenuItem menuItemVideo = menu.findItem(R.id.menu_video);
        menuItemImage.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openImageChooser();
                // Returning false leaves the click unconsumed, so it also reaches
                // onOptionsItemSelected, which acts only on the settings item.
                return false;
            }
        });
        menuItemVideo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openVideoChooser();
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    View inflatedView = inflater.inflate(R.layout.staggerd_layout, container, false);
    // The screen stays on for as long as the host window keeps this flag.
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setHasOptionsMenu(true);
    toolbar = getActivity().findViewById(R.id.toolbar);
        MaterialSearchView searchView = getActivity().findViewById(R.id.search_view);

    recyclerView = inflatedView.findViewById(R.id.recyclerView);

    issueLayout = inflatedView.findViewById(R.id.issue_occured);
    animationLayout = inflatedView.findViewById(R.id.animation_view);
    swipeRefresh = inflatedView.findViewById(R.id.swipeRefresh);

    // Three vertical columns. replaceFeeds installs a fresh manager with the same settings on
    // every successful load.
    final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    handler = new Handler();
    // Replaces the loading animation with the error view
    retryRunnable = () -> {
        animationLayout.setVisibility(View.GONE);
        issueLayout.setVisibility(View.VISIBLE);
    };
    ButterKnife.bind(getActivity());
    // Online: load the first page. Offline: disable pull-to-refresh and show the error view after
    // 3 s.
    if (isNetworkAvailable()) {
        swipeRefresh.setEnabled(true);
        issueLayout.setVisibility(View.GONE);
        replaceFeeds("0");
    } else {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        handler.postDelayed(retryRunnable, 3000);
    }
    // Try-again brings back the loading animation, then either reloads from offset 0 or falls back
    // to the error view after 1.2 s.
    inflatedView.findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            issueLayout.setVisibility(View.GONE);
            animationLayout.setVisibility(View.VISIBLE);
            if (isNetworkAvailable()) {
                swipeRefresh.setEnabled(true);
                issueLayout.setVisibility(View.GONE);
                replaceFeeds("0");
            } else {
                handler.postDelayed(retryRunnable, 1200);
            }
        }
    });

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Log.d("mSwipeRefreshLayoutasd", "onRefresh:             ");
            // Until a load has set an adapter, a pull does nothing here.
            if (recyclerView.getAdapter() != null) {
                if (recyclerView.getAdapter().getItemCount() != -1) {
                    int count = recyclerView.getAdapter().getItemCount();
                    if (isNetworkAvailable()) {
                        // Stops the spinner as soon as the request is queued rather than when the
                        // response arrives; progress is shown by the loading animation only when
                        // that is already visible.
                        swipeRefresh.setRefreshing(false);
                        Log.d("mSwipeRefreshLayoutasd", "onRefresh:      getPublicFeed       ");
                        issueLayout.setVisibility(View.GONE);
                        replaceFeeds("0");
                    } else {
                        Log.d("mSwipeRefreshLayoutasd", "onRefresh:      getPublicFeed2       ");
                        swipeRefresh.setRefreshing(false);
                        handler.postDelayed(retryRunnable, 1200);
                    }
                }
            }

        }
    });
        return inflatedView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "Loader destroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens SetActivity from the application context; the base implementation still decides
        // the return value.
        if (item.getItemId() == R.id.menu_chat_setting) {
            Intent mIntent = new Intent(HeyPickupApplication.getInstance(), SetActivity.class);
            startActivity(mIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    public interface OnFragmentInteractionListener {

    }

    /**
     * Fetches one page from the given skip offset and adds its items to the current list, then
     * shows the whole list with a new adapter. A parse error partway through keeps the items
     * already added in feedItems but leaves the old adapter on screen.
     */
    private void appendFeeds(String skip) {

        StringRequest request = new StringRequest
                (Request.Method.POST, "https://api.example/webpath1/fetch_feeds.php", new FeedResponseListener() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Alex Response", response);
                        try {

                            JSONArray jsonArray = new JSONArray(response);
                            // The reply is expected as an outer array whose first element holds
                            // the feed objects, for example [[{...},{...}]]; any other shape, or a
                            // missing key in an item, throws JSONException.
                            JSONArray json_array = jsonArray.getJSONArray(0);

                            for (int i = 0; i < json_array.length(); i++) {
                                JSONObject jsonObject = json_array.getJSONObject(i);



                                FeedItem item = new FeedItem(
                                        jsonObject.getInt("newfeed_id"),
                                        jsonObject.getString("feed_userjid"),
                                        jsonObject.getString("media_url"),
                                        jsonObject.getString("feed_type"),
                                        jsonObject.getInt("feed_status"),
                                        jsonObject.getString("post_date"),
                                        jsonObject.getString("post_time"),
                                        jsonObject.getString("sender_name"),
                                        jsonObject.getString("user_profile"),
                                        jsonObject.getString("thumbnail_url"));
                                    // Items are appended to the existing list, so calling this
                                    // twice with skip "0" would show every feed twice; the first
                                    // page, as well as a refresh, goes through replaceFeeds
                                    // instead.
                                    feedItems.add(item);

                            }

                            // Ends a pull-to-refresh spinner only on a successful parse; the error
                            // path leaves it as it was.
                            swipeRefresh.setRefreshing(false);

                            StaggeredFeedAdapter adapter = new StaggeredFeedAdapter(getActivity(), feedItems);
                            recyclerView.setAdapter(adapter);
                            animationLayout.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.e(TAG, e.getMessage());

                        }
                    }
                }, new FeedErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();
                // The offset goes out as the form field "skip"; every caller shown passes "0" for
                // the first page.
                params.put("skip", skip);


                return params;
            }
        };

        // With a 120 s initial timeout, 2 retries and a backoff multiplier of 1.0, Volley doubles
        // the timeout on each retry, so attempts wait 120, 240 and 480 s, up to 840 s before
        // FeedErrorListener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0f));

        // Lazy creation needs an attached activity, which holds because requests start only from
        // onCreateView and its listeners.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Same request as appendFeeds, but the parsed page replaces the list, so repeated loads from
     * offset 0 do not duplicate posts.
     */
    private void replaceFeeds(String skip) {

        StringRequest request = new StringRequest
                (Request.Method.POST, "https://api.example/webpath1/fetch_feeds.php", new FeedResponseListener() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Alex Response", response);
                        try {

                            JSONArray jsonArray = new JSONArray(response);
                            JSONArray json_array = jsonArray.getJSONArray(0);
                            // The list is replaced rather than cleared, so the adapter still on
                            // screen keeps showing the old list until the new adapter is set
                            // below; if a later item fails to parse, the old adapter stays.
                            feedItems = new ArrayList<>();

                            for (int i = 0; i < json_array.length(); i++) {
                                JSONObject jsonObject = json_array.getJSONObject(i);
                                FeedItem item = new FeedItem(
                                        jsonObject.getInt("newfeed_id"),
                                        jsonObject.getString("feed_userjid"),
                                        jsonObject.getString("media_url"),
                                        jsonObject.getString("feed_type"),
                                        jsonObject.getInt("feed_status"),
                                        jsonObject.getString("post_date"),
                                        jsonObject.getString("post_time"),
                                        jsonObject.getString("sender_name"),
                                        jsonObject.getString("user_profile"),
                                        jsonObject.getString("thumbnail_url"));
                                feedItems.add(item);
                            }

                            final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(layoutManager);
                            StaggeredFeedAdapter adapter = new StaggeredFeedAdapter(getActivity(), feedItems);
                            // Detaching the old adapter before attaching the new one, along with
                            // the new layout manager, rebuilds the grid from scratch.
                            recyclerView.setAdapter(null);
                            recyclerView.setAdapter(adapter);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            // Only the loading animation is hidden here; callers hide issueLayout
                            // before starting the request.
                            animationLayout.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage());

                        }
                    }
                }, new FeedErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();
                params.put("skip", skip);


                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0f));

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * The path is resolved by the gallery FileUtils and the duration is in milliseconds; the
     * trimmer's result returns as request code 3.
     */
    private void startVideoTrimmer(Uri data) {

        Intent intent = new Intent(getActivity(), TrimmerActivity.class);
        intent.putExtra("EXTRA_VIDEO_PATH", app.gallery.util.FileUtils.getPath(getContext(), data));
        intent.putExtra("VIDEO_TOTAL_DURATION",getVideoDuration(data));
        startActivityForResult(intent, 3);

    }

    /**
     * MediaPlayer.create returns null when the media cannot be prepared, so the result is 0 in
     * that case. Otherwise the player is released right after reading the duration in
     * milliseconds, for example 15000 for a 15-second clip.
     */
    private int getVideoDuration(Uri uri) {
        MediaPlayer mp = MediaPlayer.create(getActivity(), uri);
        if (mp == null) {
            return 0;
        }
        int duration = mp.getDuration();
        mp.release();
        return duration;

    }

}
