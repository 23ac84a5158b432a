/*
 * Shows one album's images and videos in a grid. The album is the "extra_album" intent extra,
 * matched against the MediaStore bucket display name. onCreate calls loadImages and then
 * loadVideos, which both append to one shared list; sortImages then orders that list newest first
 * by timestamp string before it is given to a MediaAdapter. Images get isStarred false; videos get
 * isStarred true and carry their formatted duration in sender.
 */
package com.brideto.brideto.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.Toolbar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.chat.GridSpacingItemDecoration;
import app.chat.MediaAdapter;
import app.gallery.util.AppUtils;
import app.model.ChatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryActivity extends Activity  {

    public RecyclerView recyclerView;
    private ActionBar actionBar;
    /**
     * The bucket display name from the intent; it is the only selection argument in both
     * MediaStore queries.
     */
    private String albumName;



    private MediaAdapter adapter;
    /**
     * Appends to images, so the list must already exist, as onCreate ensures. Each video row
     * becomes a ChatInfo with its path, modification time and duration, and is added only if its
     * file still exists on disk.
     */
    public void loadVideos()
    {




        ContentResolver cr = getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String [] projection = {MediaStore.Video.VideoColumns._ID,MediaStore.Video.VideoColumns.BUCKET_ID,MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns.DATE_MODIFIED
                ,MediaStore.Video.VideoColumns.DURATION};
        // Exact, parameterised match on the bucket display name, so folders that share a display
        // name all match.
        String selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME +" =?";
        String [] selectionArgs  = {albumName};
        // The query order only sets the row order before sortImages reorders the whole list.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED ;
        Cursor allImages = cr.query(uri,projection,selection,selectionArgs,sortOrder);

        if(allImages != null )
        {
            while(allImages.moveToNext())

            {
                ChatInfo chatInfo = new ChatInfo();



                int imgIndex = allImages.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                int idColumn = allImages.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                int dateIndex = allImages.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                int durationIndex = allImages.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                int id = allImages.getInt(idColumn);

                chatInfo.message = allImages.getString(imgIndex);
                chatInfo.timestamp = allImages.getString(dateIndex);
                // isStarred true marks the item as a video; GallaryTabActivity hides the filter
                // item when such an item is the only selection.
                chatInfo.isStarred = true;
                // MediaStore DURATION is in milliseconds; the formatted text is stored in sender.
                chatInfo.sender = AppUtils.formatDuration(allImages.getLong(durationIndex));
                File checkFile = new File(chatInfo.message);
                if(checkFile.exists())
                {
                    images.add(chatInfo);
                }


            }
            allImages.close();
        }

    }


    /**
     * Same as loadVideos, but for images: the rows are added without checking that the file
     * exists, and the shared list is returned.
     */
    public ArrayList<ChatInfo> loadImages()
    {


        ContentResolver cr = getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String [] projection = {MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED
                ,MediaStore.Images.ImageColumns.ORIENTATION};
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME +" =?";
        String [] selectionArgs  = {albumName};
        String sortOrder = MediaStore.Images.Media.DATE_ADDED ;
        Cursor allImages = cr.query(uri,projection,selection,selectionArgs,sortOrder);


        if(allImages != null )
        {
            while(allImages.moveToNext())

            {
                ChatInfo chatInfo = new ChatInfo();
                int imgIndex = allImages.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int idColumn = allImages.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int dateIndex = allImages.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                int id = allImages.getInt(idColumn);

                chatInfo.message = allImages.getString(imgIndex);
                chatInfo.timestamp = allImages.getString(dateIndex);
                chatInfo.isRead = false;
                chatInfo.isStarred = false;
                images.add(chatInfo);

            }
            allImages.close();
        }

        return  images;

    }



    /**
     * Orders the list by timestamp string, o2 against o1, so the largest value comes first. For
     * example, "1600000100" sorts ahead of "1600000000". Lists of zero or one item are left as
     * they are.
     */
    public void sortImages()
    {
        if(images.size() > 1)
        {
            // Newest first
            Collections.sort(images, new Comparator<ChatInfo>() {
                @Override
                public int compare(ChatInfo o1, ChatInfo o2) {
                    String string = o1.timestamp;
                    String string2 = o2.timestamp;

                    return string2.compareTo(string);
                }
            });
        }

    }
    /**
     * Filled by both loaders and passed to MediaAdapter as the same object.
     */
    private  ArrayList<ChatInfo> images;

    private RecyclerView.LayoutManager layoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        this.actionBar = getActionBar();
        // Toolbar navigation simply closes the screen; no result is set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Pick Image");

        }
        Intent intent = getIntent();
        if(intent == null)
        {
            finish();
        }
        albumName = intent.getStringExtra("extra_album");
        images = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_gallary);

        // The grid column count comes from a resource, so layouts for different screens can set
        // their own.
        int colomns = getResources().getInteger(R.integer.gallary_columns);

        layoutManager = (new GridLayoutManager(getApplicationContext(),colomns));
        recyclerView.setLayoutManager(layoutManager);

        LayoutAnimationController controller = android.view.animation.AnimationUtils.loadLayoutAnimation(getApplicationContext(),R.anim.layout_animation_left_to_right);
        recyclerView.setLayoutAnimation(controller);
        images = new ArrayList<>();
        // The order matters: images, then videos, are added, and only then sorted, so the grid
        // mixes both kinds by date before the adapter sees the list.
        loadImages();
        loadVideos();
        sortImages();
       adapter = new MediaAdapter(this, images, null);
       recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,10,false));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
