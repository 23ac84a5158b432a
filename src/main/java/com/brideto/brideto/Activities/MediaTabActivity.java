/*
 * Shows a chat's shared media in three swipeable tabs for images, videos and documents, and opens
 * whichever item the user taps. onCreate reads the three ChatInfo lists and the username and
 * remote id from the launching intent, then builds MediaPagerAdapter, which wraps each list in its
 * own fragment. Those fragments call back into the click methods here with a position, and that
 * position indexes into the same list the fragment was built from. The lists must be loaded before
 * the adapter is constructed, because the adapter creates its fragments from them.
 */
package com.brideto.brideto.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brideto.brideto.DisplayImagePreview.ImageDisplayActivity;
import com.brideto.brideto.FilePicker.FileInfo;
import com.brideto.brideto.R;
import com.brideto.brideto.ViedeoPlayer.VideoPlayerActivity;

import app.auth.phone.MediaDocumentsFragment;
import app.auth.phone.MediaImagesFragment;
import app.auth.phone.MediaVideosFragment;
import app.chat2.IdFormatter;
import app.gallery.util.AppUtils;
import app.model.ChatInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for all three media fragments, so each callback receives a position
 * that refers to the matching list field below.
 */
public class MediaTabActivity extends AppCompatActivity implements MediaImagesFragment.ImageClickListener, MediaVideosFragment.VideoClickListener, MediaDocumentsFragment.DocumentClickListener {

    String username,remoteId;
    Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    /**
     * Set once in onCreate from the intent bundle and shared by the pager fragments and the click
     * handlers.
     */
    ArrayList<ChatInfo> images,videos,documents;
    private MediaImagesFragment imagesFragment;
    private MediaVideosFragment videosFragment;
    private MediaDocumentsFragment documentsFragment;

    @Override
    public void onImageClick(int imagePosition) {
        // The whole image list is passed along with the tapped entry's message, so the viewer
        // opens on that image and still has the rest of the list.
        Intent i = new Intent(this, ImageDisplayActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("imageArraylist", images);
        i.putExtra("BUNDLE",args);
        i.putExtra("img_uri",images.get(imagePosition).message);
        i.putExtra("username",username);
        // The raw remote id is passed through IdFormatter before it is handed to the viewer.
        i.putExtra("remoteid", IdFormatter.format(remoteId));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    @Override
    public void onVideoClick(int videoposition) {
        // Each entry's message is parsed as the video URI, and the full video list goes to the
        // player alongside it.
        VideoPlayerActivity.start(this, Uri.parse(videos.get(videoposition).message),videos);
    }

    /**
     * It will return whether a file exist or not in the device.
     */
    public Boolean fileExists(String filePath) {
        // A null path counts as missing, so callers need no separate null check.
        if(filePath != null) {
            File file = new File(filePath);
            return file.exists();
        } else {
            return false;
        }
    }

    @Override
    public void onDocumentClick(int documentposition) {
        // A document's message is used as a local file path, and a tap on a file that is not on
        // the device does nothing.
        String fileUrl = documents.get(documentposition).message;
        if(fileExists(fileUrl)) {
            File targetFile = new File(fileUrl);
            // FileInfo supplies the type that AppUtils.openFile uses to choose how the file is
            // opened.
            FileInfo info = new FileInfo(targetFile);
            AppUtils.openFile(this, info.getType(), targetFile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_tab);

        tabLayout = findViewById(R.id.media_tabs);
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar();
        tabLayout.setTabTextColors(ColorStateList.valueOf(getColor(R.color.bluish_theme)));
        username = getIntent().getStringExtra("username");
        remoteId = getIntent().getStringExtra("remoteid");
        Bundle args = getIntent().getBundleExtra("BUNDLE");
        // These keys must match the ones the sender used, including the spelling "videolsit", or
        // the cast yields null lists.
        images = (ArrayList<ChatInfo>) args.getSerializable("imageArraylist");
        videos = (ArrayList<ChatInfo>) args.getSerializable("videolsit");
        documents = (ArrayList<ChatInfo>) args.getSerializable("documentlist");
        getActionBar().setTitle(" "+ username);
        toolbar.setTitleTextColor(getResources().getColor(R.color.bluish_theme));
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.bluish_theme), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The legacy FragmentPagerAdapter works with the platform FragmentManager, which is why
        // the fragments are android.app.Fragment types.
        pagerAdapter = new MediaPagerAdapter(getFragmentManager());
        viewPager = findViewById(R.id.media_container);
        // TabLayout takes each tab's label from getPageTitle once the adapter is attached.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);

    }


    public class MediaPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
            // All three fragments are created once, here, and getItem returns the same instances,
            // so the lists must already be set when this constructor runs.
            imagesFragment =MediaImagesFragment.newInstance(images);
            videosFragment = MediaVideosFragment.newInstance(videos);
            documentsFragment = MediaDocumentsFragment.newInstance(documents);
        }

        @Override
        public int getCount() {
            // Fixed at three, which matches the three cases handled in getPageTitle and getItem.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position)
            {
                case 0:
                    return getString(R.string.images);
                case 1:
                    return getString(R.string.videos);
                case 2:
                    return getString(R.string.document);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {

            if(position==0)
                return imagesFragment;
            else if(position==1)
                return videosFragment;
            else if(position==2)
                return documentsFragment;
            // Positions outside 0 to 2 fall through to null, but getCount keeps the pager from
            // asking for them.
            return null;
        }
    }
}
