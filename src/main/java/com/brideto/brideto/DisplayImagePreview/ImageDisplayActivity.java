/*
 * Full-screen swipeable image viewer with two modes chosen by the intent action. With
 * "profile_pic" it shows the single image at profile_path, titled with remote_user_name. Otherwise
 * it pages through a serialized list of chat images, opens at the entry matching img_uri, and
 * retitles each page after its sender. The options menu forwards or shares the file behind the
 * current page, and the action bar is held in a static field that onBackPressed clears.
 */
package com.brideto.brideto.DisplayImagePreview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brideto.brideto.Activities.FileForwardActivity;
import com.brideto.brideto.R;

import app.model.ChatInfo;
import app.prefs.AppPreferences;

import java.io.File;
import java.util.ArrayList;

public class ImageDisplayActivity extends Activity {
    private static final String TAG = ImageDisplayActivity.class.getSimpleName();

    private ImagePagerAdapter adapter;
    private HackyViewPager pager;
    static ActionBar actionBar;
    ArrayList<ChatInfo> images;

    String imagePath = "";
    String positionText;
    String username;
    String remoteId;

    /**
     * Linear search on each entry's message; returns the first matching position or -1. For
     * example, path B in [A, B, C] gives 1.
     */
    public int indexOfImage(String path) {
        for (ChatInfo chatinfo : images) {
            if (chatinfo.message.equals(path)) {
                return images.indexOf(chatinfo);
            }
        }
        return -1;
    }

    /**
     * A null path counts as missing instead of reaching File.
     */
    public Boolean fileExists(String path) {
        if (path != null) {
            return (new File(path).exists());
        }
        return false;
    }

    /**
     * Hands the path to FileForwardActivity under the image/ extra with request code 121; a
     * missing file does nothing.
     */
    public void forwardImage(String path) {
        if (fileExists(path)) {
            Intent intent = new Intent(this, FileForwardActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("image/", path);
            intent.setType("image/");
            startActivityForResult(intent, 121);
        }

    }

    /**
     * Offers the file through a chooser as a content URI from the FileProvider registered under
     * the app package authority. This happens only if the file exists and some activity resolves
     * the intent.
     */
    public void shareImage(String path) {
        if (fileExists(path)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri imageUri = FileProvider.getUriForFile(this, "com.brideto.brideto",
                    new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), "Choose an action"));
            }
        }
    }

    /**
     * Clears the static action bar reference before the activity leaves.
     */
    @Override
    public void onBackPressed() {
        actionBar = null;
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_item_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        actionBar = getActionBar();
        images = new ArrayList<ChatInfo>();
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAfterTransition();
            }
        });

        pager = findViewById(R.id.pager);

        // When profile_path was present, the list holds just that entry, so the lookup gives 0 and
        // the pager opens on it.
        if ("profile_pic".equals(getIntent().getAction())) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            actionBar.setTitle(getIntent().getStringExtra("remote_user_name"));
            imagePath = getIntent().getStringExtra("profile_path");
            if (imagePath != null) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.message = imagePath;
                images.add(chatInfo);
            }
            adapter = new ImagePagerAdapter(this, images);
            pager.setAdapter(adapter);
            positionText = String.valueOf(indexOfImage(imagePath));
            pager.setCurrentItem(Integer.parseInt(positionText));
        } else {
            // img_uri must be present here: positionText is only set inside the null check, and
            // Integer.parseInt below would fail on a null.
            imagePath = getIntent().getStringExtra("img_uri");
            username = getIntent().getStringExtra("username");
            remoteId = getIntent().getStringExtra("remoteid");
            if (imagePath != null) {
                // The list arrives as a Serializable in the BUNDLE extra under imageArraylist, and
                // it replaces the empty list created above.
                images = (ArrayList) getIntent().getBundleExtra("BUNDLE").getSerializable("imageArraylist");
                positionText = String.valueOf(indexOfImage(imagePath));
            }
            adapter = new ImagePagerAdapter(this, images);
            pager.setAdapter(adapter);
            updateTitle(Integer.parseInt(positionText));
            pager.setCurrentItem(Integer.parseInt(positionText));
        }

        // Profile mode keeps its fixed title; chat mode retitles on each page change.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                if (!"profile_pic".equals(getIntent().getAction()))
                    updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_display, menu);
        return true;
    }

    /**
     * Both actions act on the entry under the pager's current page, read from the images list that
     * backs the adapter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.e(TAG, "on OptionItem");

        switch (item.getItemId()) {
            case R.id.menu_imgact_forward:

                Log.e(TAG, "Forward Button Clicked");
                forwardImage(images.get(pager.getCurrentItem()).message);
                return true;

            case R.id.menu_imgact_share:
                Log.e(TAG, "Share button Clicked");
                shareImage(images.get(pager.getCurrentItem()).message);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Skips -1 from a failed lookup. Shows the localized "you" string when the entry's messageKey
     * equals the stored user id, ignoring case; otherwise shows username, or remoteId when
     * username is null.
     */
    public void updateTitle(int position) {
        if (position != -1) {
            if (images.get(position).messageKey.equalsIgnoreCase(AppPreferences.getInstance().getUserId())) {
                actionBar.setTitle(getString(R.string.you));
            } else {
                if (username != null) {
                    actionBar.setTitle(username);
                } else {
                    actionBar.setTitle(remoteId);
                }
            }

        }
    }
}
