/*
 * Builds a contact profile screen from what the launching intent carries: a display name, a remote
 * id, a local profile-picture path and a bundle of serialized image, video and document lists.
 * onCreate reads these extras first, then binds views, loads the avatar and a blurred header copy,
 * and wires the buttons. The message button goes back, while the call buttons start an outgoing
 * call through a service plus a call screen. The image and video lists fill two horizontal strips,
 * and both expand links forward all three lists to MediaTabActivity.
 */
package com.brideto.brideto.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.ImageFilters.Filter_Utils.SpacingItemDecoration;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.R;
import com.brideto.brideto.WebRtcSignaling.WebRtcCallService;

import app.chat.ImagesAdapter;
import app.chat.VideosAdapter;
import app.model.ChatInfo;
import app.chat2.IdFormatter;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.io.File;
import java.util.ArrayList;

public class ProfileActivity extends AppCompatActivity {

    RecyclerView imagesRecycler;
    RecyclerView videosRecycler;
    private ImagesAdapter imagesAdapter;
    private VideosAdapter videosAdapter;
    private LinearLayoutManager imagesLayoutManager;
    private LinearLayoutManager videosLayoutManager;
    CollapsingToolbarLayout collapsingToolbar;
    private TextView userMobNumberView, userNameView;
    private TextView mediaExpandView, videoExpandView;
    /**
     * These two simply alias imageList and videoList once initViews runs; the adapters read these
     * references, not copies.
     */
    ArrayList<ChatInfo> images;
    ArrayList<ChatInfo> videos;
    String remoteId;
    String username;
    String profilePic;
    ImageView imageView;
    ImageView back_img;
    AppCompatImageButton user_msg;
    AppCompatImageButton user_call;
    AppCompatImageButton user_video;
    /**
     * Filled from the intent's BUNDLE extra; documentList is never displayed here and is only
     * passed on by openMediaTab.
     */
    ArrayList<ChatInfo> imageList;
    ArrayList<ChatInfo> videoList;
    ArrayList<ChatInfo> documentList;

    /**
     * Starts an outgoing call in two parts: an intent with action CALL_OUTGOING goes to the call
     * service, then the call screen is opened with the same address, name and video flag under its
     * own extra keys. iscallVideo false gives a voice call and true a video call.
     */
    public void startCall(Context context, String remoteAddress, String remoteName, String remotePic, boolean iscallVideo) {
        Intent i1 = new Intent(context, WebRtcCallService.class);
        i1.setAction("CALL_OUTGOING");
        i1.putExtra("remote_address", remoteAddress);
        i1.putExtra("call_type", iscallVideo);
        i1.putExtra("remote_name", remoteName);
        i1.putExtra("remote_pic", remotePic);
        context.startService(i1);
        Intent i = new Intent(HeyPickupApplication.getInstance(), WebRtcCallActivity.class);
        i.putExtra("com.brideto.brideto.webrtc.remoteuserjid", remoteAddress);
        i.putExtra("com.heypickup.Activities.callActivity.username", remoteName);
        i.putExtra("call_type", iscallVideo);
        i1.putExtra("remote_pic", remotePic);
        // The call buttons pass the application instance as context, and an activity started from
        // a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any of these three may be null if the caller omitted them; profilePic is checked below,
        // but the other two flow straight into text views, calls and adapters.
        username = getIntent().getStringExtra("username");
        remoteId = getIntent().getStringExtra("remoteid");
        profilePic = getIntent().getStringExtra("profilepic");

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // The intent must carry a BUNDLE extra, since args is dereferenced at once and a missing
        // bundle throws here; the lists themselves may come back null.
        Bundle args = getIntent().getBundleExtra("BUNDLE");
        imageList = (ArrayList<ChatInfo>) args.getSerializable("imageArraylist");
        videoList = (ArrayList<ChatInfo>) args.getSerializable("videolsit");
        documentList = (ArrayList<ChatInfo>) args.getSerializable("documentlist");
        // Must run after the three lists are read, because initViews copies the imageList and
        // videoList references into images and videos.
        initViews();
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.bluish_theme), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        userMobNumberView = findViewById(R.id.user_mob_number);
        userNameView = findViewById(R.id.user_name);
        mediaExpandView = findViewById(R.id.media_expand);
        videoExpandView = findViewById(R.id.txt_video_expand);
        back_img = findViewById(R.id.back_profile_pic);
        user_msg = findViewById(R.id.callcontact_img_user_msg);
        user_call = findViewById(R.id.callcontact_user_imgcall);
        user_video = findViewById(R.id.callcontact_user_imgvideocall);


        imageView = findViewById(R.id.chat_imgprofilepic);

        // With no picture path at all, neither view gets an image and the header keeps its layout
        // default.
        if (profilePic != null) {
            // A path containing the Brideto_no_photo marker gets the default avatar and a gray
            // header instead of a file load.
            if (profilePic.contains("Brideto_no_photo")) {
                imageView.setImageResource(R.drawable.ic_profile_pic);
                back_img.setBackgroundColor(getResources().getColor(R.color.gray));
            } else {
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(profilePic)))
                        .into(imageView);
                // Blurred copy of the profile picture as the header background
                RequestCreator requestCreator = Picasso.get().load(Uri.fromFile(new File(profilePic)));
                // Blur radius 15 with sampling 1, so the image is blurred at full size rather than
                // downscaled first.
                requestCreator.transform(new BlurTransformation(getApplicationContext(), 15, 1));
                requestCreator.into(back_img);

            }
        }
        // The raw remote id is kept for calls and adapters; only the displayed text is formatted.
        userMobNumberView.setText(IdFormatter.format(remoteId));
        userNameView.setText(username);
        // Messaging is handled by returning to the previous screen rather than opening a new one.
        user_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        user_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(HeyPickupApplication.getInstance(), remoteId, username, profilePic, false);
            }
        });
        user_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startCall(HeyPickupApplication.getInstance(), remoteId, username, profilePic, true);


            }
        });
        videoExpandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaTab();
            }
        });
        mediaExpandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaTab();
            }
        });
        // Shows the user name as title once the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts true so the first non-collapsed offset clears the title once; after that the
            // else branch is skipped until the bar collapses again.
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first callback, and reused for every
                // later offset.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 (expanded) down to minus the scroll range; with a
                // range of 400, an offset of -400 gives 0 here and the title appears, while -200
                // leaves the bar partly open.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(username);
                    final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
                    upArrow.setColorFilter(getResources().getColor(R.color.bluish_theme), PorterDuff.Mode.SRC_ATOP);
                    collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.bluish_theme));
                    toolbar.setNavigationIcon(upArrow);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    toolbar.setNavigationIcon(upArrow);
                    isShow = false;
                }
            }

        });
        // Layout managers and item decorations are attached before the adapters are set on the
        // same recyclers.
        setupLayoutManagers();
        setupImagesAdapter();
        setupVideosAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * The two HorizontalScrollView lookups are held only in locals; the recyclers are what the
     * adapters fill.
     */
    public void initViews() {
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        HorizontalScrollView rvImages = findViewById(R.id.profile_user_chat_images);
        HorizontalScrollView rvVideos = findViewById(R.id.profile_user_chat_video);
        imagesRecycler = findViewById(R.id.rv_user_chat_images);
        videosRecycler = findViewById(R.id.rv_user_chat_videos);
        images = imageList;
        videos = videoList;
    }

    public void setupLayoutManagers() {
        imagesLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        videosLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        setupImagesRecycler();
        setupVideosRecycler();
    }

    /**
     * Both branches build a fresh adapter over the current images list, so calling this again
     * replaces the adapter and never updates the old one. The images adapter also receives the
     * contact name and raw remote id.
     */
    public void setupImagesAdapter() {
        if (imagesAdapter == null) {
            imagesAdapter = new ImagesAdapter(getApplicationContext(), images, username, remoteId);
            imagesRecycler.setAdapter(imagesAdapter);
        } else {
            imagesAdapter = new ImagesAdapter(getApplicationContext(), images, username, remoteId);
            imagesRecycler.setAdapter(imagesAdapter);
        }
    }

    /**
     * Same pattern as setupImagesAdapter, but the videos adapter gets only the context and the
     * list.
     */
    public void setupVideosAdapter() {
        if (videosAdapter == null) {
            videosAdapter = new VideosAdapter(getApplicationContext(), videos);
            videosRecycler.setAdapter(videosAdapter);
        } else {
            videosAdapter = new VideosAdapter(getApplicationContext(), videos);
            videosRecycler.setAdapter(videosAdapter);
        }
    }

    public void setupImagesRecycler() {
        imagesRecycler.setLayoutManager(imagesLayoutManager);
        imagesRecycler.setItemAnimator(new DefaultItemAnimator());
        // Converts 5dp to pixels for the current screen and truncates; at density 1.5 that is 7.5,
        // cast to 7 pixels.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, getResources().getDisplayMetrics());
        // Each call adds another decoration, so this must run only once per recycler, as onCreate
        // does.
        imagesRecycler.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
    }

    public void setupVideosRecycler() {
        videosRecycler.setLayoutManager(videosLayoutManager);
        videosRecycler.setItemAnimator(new DefaultItemAnimator());
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, getResources().getDisplayMetrics());
        videosRecycler.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

    }

    /**
     * Both expand links land here, so the media screen always receives all three lists regardless
     * of which link was tapped.
     */
    public void openMediaTab() {
        Intent intent = new Intent(this, MediaTabActivity.class);
        Bundle args = new Bundle();
        // Keys match the ones onCreate reads from its own BUNDLE, so the receiving screen can
        // unpack the lists the same way.
        args.putSerializable("imageArraylist", imageList);
        args.putSerializable("videolsit", videoList);
        args.putSerializable("documentlist", documentList);
        intent.putExtra("username", username);
        // Unlike the call path, the media screen gets the formatted id, not the raw one.
        intent.putExtra("remoteid", IdFormatter.format(remoteId));
        intent.putExtra("BUNDLE", args);
        startActivity(intent);

    }


}
