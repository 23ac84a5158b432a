/*
 * Runs a two-tab media picker: the Camera tab (a MediaGalleryFragment) and the Albums tab (an
 * AlbumFragment) sit in a ViewPager. Selected ChatInfo items collect in one shared list, which the
 * fragments change through addImage and removeImage and read through getSelectedItems. Picking an
 * album lays a MediaGalleryFragment for that album over the tabs and sets albumMode, so toolbar
 * navigation closes that overlay before it leaves the screen. The send button and the filter menu
 * item both finish with RESULT_OK, passing the list as the "selectedimages" extra; the intent
 * action, ACTION_NORMAL or ACTION_FILTER, tells the caller which one was used.
 */
package com.brideto.brideto.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.brideto.brideto.R;

import app.auth.phone.AlbumFragment;
import app.auth.phone.MediaGalleryFragment;
import app.chat.GridSpacingItemDecoration;
import app.chat.SelectedImageAdapter;
import app.model.ChatInfo;

import java.util.ArrayList;

public class GallaryTabActivity extends AppCompatActivity
        implements MediaGalleryFragment.MediaSelectionListener, AlbumFragment.OnAlbumSelectedListener {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Tab 0 content, built in the TabPagerAdapter constructor so it already exists when the pager
     * first asks for it.
     */
    private MediaGalleryFragment cameraFragment;
    private AlbumFragment albumsFragment;
    /**
     * Album overlay, created in onAlbumSelected and removed by toolbar navigation while albumMode
     * is true.
     */
    private MediaGalleryFragment albumPhotoFragment;

    private HorizontalScrollView filterScrollView;
    private TabLayout tabLayout;
    private FloatingActionButton sendButton;
    /**
     * The live selection: the fragments read it through getSelectedItems, every
     * SelectedImageAdapter is built on it, and it is returned to the caller as the result extra.
     */
    private ArrayList<ChatInfo> selectedImages;
    private RecyclerView selectedRecycler;

    private SelectedImageAdapter adapter;

    /**
     * Assigned in onCreateOptionsMenu; updateFilterVisibility dereferences it, so the menu must
     * exist before the selection changes.
     */
    MenuItem filterMenuItem;

    private LinearLayoutManager layoutManager;

    Toolbar toolbar;
    public static final String TAG = GallaryTabActivity.class.getSimpleName();
    /**
     * True only while an album overlay is shown; set in onAlbumSelected and cleared by toolbar
     * navigation.
     */
    public Boolean albumMode;
    String shareTo;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        tabLayout = findViewById(R.id.tabs);
        filterScrollView = findViewById(R.id.filter_gallary_hs_item_select);
        sendButton = findViewById(R.id.gallar_fab_sent);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getExtras() is dereferenced directly, so the launching intent must carry extras; the
        // "shareto" value goes into the toolbar title.
        shareTo  = getIntent().getExtras().getString("shareto");
        getSupportActionBar().setTitle("Send To " + shareTo);
        toolbar.setTitleTextColor(getResources().getColor(R.color.bluish_theme));
        Drawable drawable = getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.bluish_theme), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        albumMode = false;
         // The preview strip and send button stay hidden until the selection becomes non-empty.
         filterScrollView.setVisibility(View.INVISIBLE);
         sendButton.setVisibility(View.INVISIBLE);
         selectedRecycler = findViewById(R.id.rv_selected_images);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedImages = new ArrayList<>();
        pagerAdapter = new TabPagerAdapter(getFragmentManager());

        selectedRecycler.addItemDecoration(new GridSpacingItemDecoration(5,10,false));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In album mode, close the album's photo list instead of leaving the screen
                if(albumMode == true)
                {
                    // Undoes onAlbumSelected: shows the tab row again, leaves album mode, removes
                    // the overlay fragment and restores the original title.
                    tabLayout.setVisibility(View.VISIBLE);
                    albumMode = false;
                    FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                    ft2.remove(albumPhotoFragment);
                    ft2.commit();

                    if(getSupportActionBar() != null)
                    {
                        getSupportActionBar().setTitle("Send To " + shareTo);
                    }

                }else{
                    onBackPressed();
                }




            }
        });
        viewPager = findViewById(R.id.container);

        // TabLayout watches for the pager's adapter changes, so the Camera and Albums tabs still
        // fill in when the adapter is set on the next line.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"Gallary Tab Activity");
                // The list is created in onCreate, and the button is only visible while the list
                // is non-empty, so this branch is what normally runs.
                if (selectedImages != null) {
                    Intent intent = new Intent();
                    // Tells the caller the pick ended normally; onOptionsItemSelected sends the
                    // same extra with ACTION_FILTER.
                    intent.setAction("ACTION_NORMAL");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedimages", selectedImages);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

    }
    /**
     * Serves the two fixed fragments created in its constructor; getItem and getPageTitle return
     * null for any position other than 0 or 1.
     */
    public class TabPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            cameraFragment = new MediaGalleryFragment();
            albumsFragment = new AlbumFragment();
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return cameraFragment;
            } else if (index == 1) {
                return albumsFragment;
            }

            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Camera";
                case 1:
                    return "Albums";
                default:
                    return null;
            }
        }
    }

        /**
         * Keeps a handle on the filter item and hides it; updateFilterVisibility decides later
         * whether it is shown.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_tab,menu);
            filterMenuItem = menu.findItem(R.id.action_filters);
            //Set filter Visible only if one image is slected
            filterMenuItem.setVisible(false);
            return true;
        }

        /**
         * The filter item ends the pick with ACTION_FILTER and the current selection; after
         * finish() the item still goes to the superclass, whose result is returned.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_filters) {


                Log.e(TAG,"Gallary Tab Activity");
                if (selectedImages != null) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_FILTER");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedimages", selectedImages);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onStop() {
            super.onStop();
        }

        /**
         * Returns the field itself, so fragments see each later add or remove without fetching it
         * again.
         */
        @Override
        public ArrayList<ChatInfo> getSelectedItems() {

            return this.selectedImages;
        }

    /**
     * Shows the filter only when the selection is one image whose isStarred is false. Example: one
     * photo shows the filter, but two photos, or one video (GalleryActivity marks videos with
     * isStarred true), hide it.
     */
    public void updateFilterVisibility()
    {
        if(selectedImages.size() == 1 && selectedImages.get(0).isStarred == false)
        {
            filterMenuItem.setVisible(true);
        }else{
            filterMenuItem.setVisible(false);
        }
    }

       /**
        * If the list is non-empty, shows the strip and send button, decodes each selected file
        * from its message path and calls refreshAdapter; if the list is empty, hides both views.
        */
       public void updateSelectedPreview()
        {

            if(selectedImages != null)
            {
                if(selectedImages.size() >0 )
                {
                    filterScrollView.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);

                    // inSampleSize 8 keeps one pixel in eight along each side, so a 4000x3000 file
                    // decodes to about 500x375.
                    int scaleFactor = 8;

                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    bmpFactoryOptions.inSampleSize = scaleFactor;


                    Bitmap thumbNailImage = null;
                    for(int i = 0 ; i < selectedImages.size() ; i++) {

                        if(thumbNailImage != null)
                        {
                            // Recycles the bitmap decoded in the previous pass before decoding the
                            // next file, so only one decoded thumbnail is held at a time.
                            thumbNailImage.recycle();
                        }
                        thumbNailImage = BitmapFactory.decodeFile(selectedImages.get(i).message);

                        android.widget.ImageView thumbnail = new android.widget.ImageView(this);
                        thumbnail.setImageBitmap(thumbNailImage);
                        thumbnail.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                        thumbnail.setAdjustViewBounds(true);
                        thumbnail.setPadding(5,5,5,5);
                        refreshAdapter(null);

                    }

                }else{

                    filterScrollView.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                }
            }

        }


        /**
         * Called by the gallery fragment when an item is deselected. List.remove takes out only
         * the first entry equal to media. Afterwards the filter item and preview are recomputed,
         * and the preview hides the strip once the list is empty.
         */
        @Override
        public void removeImage(ChatInfo media) {

            selectedImages.remove(media);
            pagerAdapter.notifyDataSetChanged();

            updateFilterVisibility();
            updateSelectedPreview();
        }

        /**
         * Either way, builds a new SelectedImageAdapter on the shared list and attaches it, so the
         * strip redraws entirely from the current selection.
         */
        public void refreshAdapter(ChatInfo media)
    {

        if(adapter == null)
        {
            adapter = new SelectedImageAdapter(this.getApplicationContext(),selectedImages);
            selectedRecycler.setAdapter(adapter);
        }
        else{
            adapter = new SelectedImageAdapter(this.getApplicationContext(),selectedImages);
            selectedRecycler.setAdapter(adapter);
        }

    }

    /**
     * Appends without checking for duplicates, updates the filter item, shows the strip and send
     * button on the first selection, then rebuilds the preview adapter.
     */
    @Override
    public void addImage(ChatInfo media) {

        selectedImages.add(media);
        updateFilterVisibility();
        if(filterScrollView.getVisibility() == View.INVISIBLE)
        {
            sendButton.setVisibility(View.VISIBLE);
            filterScrollView.setVisibility(View.VISIBLE);
        }
        refreshAdapter(media);

    }

    /**
     * Hides the tabs, enters albumMode and adds a MediaGalleryFragment for albumPath to
     * fl_top_container with the tag "albumPhotoFragment"; toolbar navigation reverses all three
     * steps.
     */
    @Override
    public void onAlbumSelected(String albumPath) {
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Pick Image");
        }
       tabLayout.setVisibility(View.GONE);
        albumMode = true;

        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
        albumPhotoFragment = MediaGalleryFragment.newInstance(albumPath);

        ft2.add(R.id.fl_top_container, albumPhotoFragment, "albumPhotoFragment");
        ft2.commit();

    }
}
