/*
 * Runs a filter-and-send screen for images picked in chat. It reads a list of ChatInfo items from
 * the launching intent and decodes the first item's path off the main thread with BitmapLoader. It
 * then shows the image with one tab of filter presets and one tab of brightness and contrast
 * controls. Three bitmaps hold the state: originalBitmap is the decoded image, workingBitmap is
 * that image with the chosen preset, and filteredBitmap is what the send action saves. Slider and
 * preset callbacks draw previews from filteredBitmap without changing it, while applyEditFilter
 * and applyAllFilters replace it; sending writes filteredBitmap to a temp file and returns the
 * ChatInfo with its message set to that path.
 */
package com.brideto.brideto.ImageFilters.Filter_Utils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.R;

import app.auth.phone.EnoughSpaceDialog;
import app.chat.media.MediaSender;
import app.gallery.util.FileNameFactory;
import app.model.ChatInfo;
import app.storage2.StorageDirs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Image_Sender extends AppCompatActivity implements FiltersListFragment.FiltersListListener, EditImageFragment.EditImageListener, EnoughSpaceDialog.EnoughSpaceDialogListener {
    private static final String logTag = Image_Sender.class.getSimpleName();
    /**
     * filterIndex, brightness and contrast hold the latest control values that applyAllFilters
     * combines; resetFilters puts them back to 0, 1 and 1.
     */
    int filterIndex=0;
    float brightness = 1f;
    float contrast = 1f;
    Bitmap filteredBitmap;
    Bitmap originalBitmap;
    Bitmap workingBitmap;
    HorizontalScrollView selectedImageHorizontalScrollView;
    ImageView imagePreview;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Set by saveBitmapToTemp to the path of the file it just wrote, built from the same directory
     * and name as the file.
     */
    String outputPath;

    FiltersListFragment filtersFragment;
    EditImageFragment editFragment;
    FloatingActionButton floatingActionButtonSendimage;

    private LinearLayoutManager layoutManager;

    RecyclerView f_selected_images;
    /**
     * Filled from the "selectedimages" intent extra in onCreate; each item's message is used as an
     * image file path.
     */
    ArrayList<ChatInfo> selectedImages;
    private SelectedImagesAdapter adapter;

    public ProgressWheel progressWheel;
    String shareTo;
    /**
     * The image being edited: its message is the source path when loading and becomes the saved
     * path when sending.
     */
    public ChatInfo currentImage;


    /**
     * Both copies are mutable ARGB_8888 so filters can draw into them while originalBitmap stays
     * as decoded, which lets a later preset start again from the unfiltered image.
     */
    private void createWorkingCopies(Bitmap originalBitmap) {
        workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,true);
        filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Called before a new preset is applied so slider values from the previous preset do not carry
     * over; the fragment check covers calls made before setupViewPager has run.
     */
    private void resetFilters() {
        if (editFragment != null) {
            editFragment.resetControls();
        }

        filterIndex = 0;
        brightness = 1.0f;
        contrast = 1.0f;
    }

    /**
     * Returns "" for a null bitmap. A FileNotFoundException is printed and, like other
     * IOExceptions, reaches the caller.
     */
    public String saveBitmapToTemp(Bitmap bitmap,String imageName) throws IOException {
        if (bitmap != null) {
            try {
                File file = new File(StorageDirs.externalDirectory("exampleapp/media/temp") , imageName+".jpg");
                OutputStream fOut = new FileOutputStream(file, true);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                outputPath = StorageDirs.externalDirectory("exampleapp/media/temp") + File.separator+imageName+".jpg";
                MediaSender.getInstance().createNoMediaDir(StorageDirs.externalDirectory("exampleapp/media/temp") + File.separator);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            return outputPath;
        }
        return "";
    }

    /**
     * Runs on the main thread from LoadImageTask.onPostExecute and needs a non-null bitmap, since
     * createWorkingCopies copies it. With a single selected image the thumbnail strip is hidden,
     * and with more it is built. The preset thumbnails come from the same decoded bitmap, so
     * filtersFragment must already exist, which onCreate ensures by calling setupViewPager first.
     */
    public void loadImage(Bitmap bitmap){

         if(selectedImages.size() == 1) {
            selectedImageHorizontalScrollView.setVisibility(View.GONE);
        } else {
            setupSelectedImagesList();
        }

        floatingActionButtonSendimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        this.originalBitmap = bitmap;

        Glide.with(this).load(bitmap).into(imagePreview);

        filtersFragment.loadThumbnails(originalBitmap);
        createWorkingCopies(originalBitmap);

    }

    @Override
    public void onFilterSelected(int index) {
        // Previews one brightness sub-filter built from the index on a copy of filteredBitmap;
        // filteredBitmap itself is unchanged, so each new selection starts from the same base
        // instead of stacking.
        filterIndex=index;
        com.zomato.photofilters.imageprocessors.Filter mFilters = new com.zomato.photofilters.imageprocessors.Filter();
        mFilters.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter(index));
        Bitmap bitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap = mFilters.processFilter(bitmap);
        showBitmap(bitmap, imagePreview);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image__sender);
        // Lets the layout extend behind the status bar while keeping the reported insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Fills the view fields through Image_Sender_ViewBinding; this must come before
        // setupViewPager and tabLayout use viewPager.
        ButterKnife.bind(this);

        // Requires extras holding a non-empty ArrayList of ChatInfo under "selectedimages"; the
        // first item becomes the image shown and sent.
        selectedImages = (ArrayList<ChatInfo>) getIntent().getExtras().getSerializable("selectedimages");
        currentImage = selectedImages.get(0);

        progressWheel = findViewById(R.id.progress_wheel);
        // Keeps spinning until LoadImageTask's onPostExecute stops and hides it.
        progressWheel.spin();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // "shareto" only feeds the toolbar title, which reads "Send To " followed by its value.
        shareTo = getIntent().getExtras().getString("shareto");
        getSupportActionBar().setTitle("Send To "+shareTo);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        // Started last because its result reaches loadImage, which needs the fragments created by
        // setupViewPager. The thread-pool executor lets the decode run alongside other AsyncTasks
        // instead of queueing behind them, and doInBackground never reads the empty string
        // argument.
        new LoadImageTask(this,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.menu_filter_send:
                // On success sendFilteredImage finishes the activity; the item is still passed on
                // to the superclass.
                sendFilteredImage();
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyAllFilters() {
        // Rebuilds filteredBitmap from workingBitmap, the preset result, with all three stored
        // control values: a brightness sub-filter from filterIndex, then contrast, then saturation
        // from the brightness field. Unlike the preview callbacks, this changes what
        // sendFilteredImage saves, and nothing is drawn to the preview here.
        Bitmap bitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);


        com.zomato.photofilters.imageprocessors.Filter mFilters = new com.zomato.photofilters.imageprocessors.Filter();
        mFilters.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter(filterIndex));
        mFilters.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter(contrast));
        mFilters.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter(brightness));
        bitmap = mFilters.processFilter(bitmap);
        filteredBitmap = bitmap;

    }

    public void setupSelectedImagesList() {
        selectedImageHorizontalScrollView.setVisibility(View.VISIBLE);
        f_selected_images.setLayoutManager(layoutManager);
        f_selected_images.setItemAnimator(new DefaultItemAnimator());
        int thumbSpacingInDp = 8;
        // Converts 8dp to pixels for the current screen; for example, a density of 2.0 gives 16
        // pixels.
        int mThumbSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                thumbSpacingInDp, getResources().getDisplayMetrics());
        f_selected_images.addItemDecoration(new SpacingItemDecoration(mThumbSpacing));
        refreshAdapter();
    }

    public void refreshAdapter() {
        if(adapter == null) {
            // The adapter keeps a reference to the same selectedImages list rather than a copy of
            // it.
            adapter = new SelectedImagesAdapter(this.getApplicationContext(), selectedImages);
            f_selected_images.setAdapter(adapter);
        } else {
            adapter = new SelectedImagesAdapter(this.getApplicationContext(), selectedImages);
            f_selected_images.setAdapter(adapter);
        }
    }

    public void sendFilteredImage() {

        Log.e(logTag, "Filter Activity ===" + currentImage.message);
        String imageName = FileNameFactory.createEditedImageFileName();
        String saveImagePath = null;
        try {

            // Compares the value from ChatActivity.getFreeDiskSpace() with the bitmap's in-memory
            // size; for example, a 1280x960 ARGB_8888 bitmap counts as 4,915,200 bytes.
            if (ChatActivity.getFreeDiskSpace() > filteredBitmap.getAllocationByteCount()) {
                saveImagePath = saveBitmapToTemp(filteredBitmap,imageName);
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                // The caller gets the original ChatInfo back, with message pointing at the saved
                // copy.
                currentImage.message = saveImagePath;
                bundle.putSerializable("selectedimages", currentImage);
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);
                finish();

            } else {
                showNotEnoughSpaceDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog reports back through onEnoughSpaceConfirmed, which this activity implements.
     */
    public void showNotEnoughSpaceDialog() {
        EnoughSpaceDialog notEnoughSpaceDialog = new EnoughSpaceDialog();
        notEnoughSpaceDialog.show(getFragmentManager(), "EnoughSpaceDialogFragment");
    }

    private void setupViewPager(ViewPager viewPager) {
        // The filters tab is added first and the edit tab second, so the tabs follow that order.
        // Each fragment gets this activity as its listener so its callbacks arrive here.
        FiltersPagerAdapter adapter = new FiltersPagerAdapter(getFragmentManager());

        filtersFragment = new FiltersListFragment();
        filtersFragment.setListener(this);

        editFragment = new EditImageFragment();
        editFragment.setListener(this);

        adapter.addFragment(filtersFragment, getString(R.string.tab_filters));
        adapter.addFragment(editFragment, getString(R.string.tab_edit));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBrightnessChanged(float brightness) {
        // Stores the value and previews it as a saturation sub-filter over a copy of
        // filteredBitmap; only applyAllFilters folds it into filteredBitmap.
        this.brightness = brightness;
        com.zomato.photofilters.imageprocessors.Filter mFilters = new com.zomato.photofilters.imageprocessors.Filter();
        mFilters.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter(brightness));
        Bitmap bitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap = mFilters.processFilter(bitmap);
        showBitmap(bitmap, imagePreview);
    }

    @Override
    public void onEnoughSpaceConfirmed(DialogFragment dialog) {
        // Returns RESULT_OK with a null ChatInfo under "selectedimages", so the caller receives a
        // result but no image.
        dialog.dismiss();
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        currentImage = null;
        bundle.putSerializable("selectedimages", currentImage);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void applyEditFilter(com.zomato.photofilters.imageprocessors.Filter filter) {
        // Resets the controls, then starts from a fresh copy of originalBitmap so presets never
        // stack on each other. After the preview, filteredBitmap becomes a copy of workingBitmap,
        // and that copy is what later slider previews and sending use.
        resetFilters();
        try {
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            applyFilterTo(filter, workingBitmap, imagePreview);

            filteredBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    @Override
    public void onEditReset() {

    }

    @Override
    public void onContrastChanged(float contrast) {
        // Follows the same pattern as onBrightnessChanged, using a contrast sub-filter.
        this.contrast = contrast;
        com.zomato.photofilters.imageprocessors.Filter mFilters = new com.zomato.photofilters.imageprocessors.Filter();
        mFilters.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter(contrast));
        Bitmap bitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap = mFilters.processFilter(bitmap);
        showBitmap(bitmap, imagePreview);
    }

    /**
     * filter.processFilter(image) runs on the calling thread before Glide is involved. Glide only delivers the
     * result to previewView.
     */
    public void applyFilterTo(com.zomato.photofilters.imageprocessors.Filter filter, Bitmap image, final ImageView previewView){
        RequestBuilder<Bitmap> resultImage = Glide.with(this)
                .asBitmap();
        resultImage.load(filter.processFilter(image));
        resultImage.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                previewView.setImageBitmap(resource);
            }
        });
    }

    public void showBitmap(final Bitmap bitmap, ImageView view) {
        view.setImageBitmap(bitmap);
    }

    class FiltersPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {

        /**
         * fragments and titles are parallel lists; addFragment appends to both so that position i
         * names its own page.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FiltersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances passed to addFragment, so the pages are the fragments
            // whose listeners setupViewPager set.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Static, with a WeakReference, so a pending decode does not keep the activity reachable
     * through the task. get() is never null-checked, so the activity must still be reachable when
     * the task runs and when it finishes.
     */
    private static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private Context context;
        private final WeakReference<Image_Sender> activityRef;

        public LoadImageTask(Image_Sender weakRefActivity,Context context) {
            activityRef = new WeakReference<Image_Sender>(weakRefActivity);
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // For a 4000x3000 file the sample size becomes 2: the half sizes 2000 and 1500 pass
            // the 1280 check at 1, but 1000 fails at 2. The decoded bitmap is therefore 2000x1500.
            Bitmap scaledBitmap = BitmapLoader.loadScaledBitmap(
                    context, activityRef.get().currentImage.message);
            return scaledBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread and hides the spinner before loadImage sets up the preview.
            activityRef.get().progressWheel.stopSpinning();
            activityRef.get().progressWheel.setVisibility(View.GONE);
            activityRef.get().loadImage(bitmap);

        }
    }

    /**
     * Shows each selected image as a thumbnail loaded from its message path; tapping one decodes
     * that file in the background and makes it the image being edited.
     */
    public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageViewHolder> {

        private ArrayList<ChatInfo> images;
        private Context context;
        /**
         * Set on each tap and read by LoadThumbnailTask when its background work runs.
         */
        File selectedFile;

        public SelectedImagesAdapter(Context context, ArrayList<ChatInfo> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public void onBindViewHolder(SelectedImagesAdapter.SelectedImageViewHolder holder, final int position) {
            // position is captured at bind time, and the click listener uses it to pick the item.
            Glide.with(context).load(images.get(position).message).into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String filepathString = images.get(position).message;
                    selectedFile = new File(filepathString);
                    new LoadThumbnailTask().execute();
                }
            });
        }

        @Override
        public SelectedImagesAdapter.SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedImagesAdapter.SelectedImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_image_list_item, parent, false));
        }

        class SelectedImageViewHolder extends RecyclerView.ViewHolder {
            protected final ImageView thumbnail;

            public SelectedImageViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img_selected);
            }
        }

        class LoadThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // For a 2400x1800 file the half sizes are 1200 and 900. The sample size doubles to
                // 4, where 300 still passes but 225 fails, so the result is 600x450.
                return BitmapLoader.loadBitmapFromFile(context, selectedFile,300,300);

            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null result leaves the current image in place. Otherwise the old bitmaps are
                // recycled and three fresh copies replace them, the decoded bitmap is recycled
                // once copied, and the preset thumbnails are rebuilt from the new original.
                if (bitmap != null) {
                    originalBitmap.recycle();
                    filteredBitmap.recycle();
                    workingBitmap.recycle();
                    originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,true);
                    filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    showBitmap(originalBitmap, imagePreview);
                    bitmap.recycle();
                    filtersFragment.loadThumbnails(originalBitmap);
                }

            }
        }
    }
}
