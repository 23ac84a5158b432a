package com.brideto.brideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.Activities.GallaryTabActivity;
import com.brideto.brideto.Activities.GalleryActivity;
import com.brideto.brideto.CustomCameraSample.LandscapeCameraActivity;
import com.brideto.brideto.ImageFilters.Filter_Utils.Image_Sender;
import com.brideto.brideto.Webrtc.Activity.StatusEditorActivity;
import com.brideto.brideto.Webrtc.Activity.TrimmerActivity;
import com.coremedia.iso.IsoFile;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.ChatInfo;

/**
 * The screens that pick, shoot and edit media, each started with the extras its callers send and
 * finished with the result they read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPickTest {

    @Test
    public void galleryReturnsThePickedImage() throws Exception {
        Host.startProcess();
        String image = addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", "image/jpeg", jpeg());
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "waves.mp4", "video/mp4", clip());
        GallaryTabActivity activity = Robolectric.buildActivity(GallaryTabActivity.class,
                new Intent().putExtra("shareto", "Alice")).setup().get();
        RecyclerView grid = activity.findViewById(R.id.fragment_rv_gallary);
        assertTrue(Host.await(() -> grid.getAdapter() != null && grid.getChildCount() == 2, 10_000));

        tap(grid, 0);
        activity.findViewById(R.id.gallar_fab_sent).performClick();

        Intent result = result(activity);
        assertEquals("ACTION_NORMAL", result.getAction());
        List<ChatInfo> picked = (List<ChatInfo>) result.getSerializableExtra("selectedimages");
        assertEquals(1, picked.size());
        assertEquals(image, picked.get(0).message);
        assertFalse(picked.get(0).isStarred);
    }

    @Test
    public void albumsListTheBucketsAndOpenTheirGrid() throws Exception {
        Host.startProcess();
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", "image/jpeg", jpeg());
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "waves.mp4", "video/mp4", clip());
        GallaryTabActivity activity = Robolectric.buildActivity(GallaryTabActivity.class,
                new Intent().putExtra("shareto", "Alice")).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView albums = activity.findViewById(R.id.album_recycler);
        assertTrue(Host.await(() -> albums.getChildCount() == 1, 10_000));
        assertEquals("Trip", ((TextView) albums.getChildAt(0).findViewById(R.id.album_name)).getText().toString());
        assertEquals("2", ((TextView) albums.getChildAt(0).findViewById(R.id.album_count)).getText().toString());

        tap(albums, 0);
        Host.await(() -> activity.getFragmentManager().findFragmentByTag("albumPhotoFragment") != null, 5_000);
        RecyclerView albumGrid = activity.getFragmentManager().findFragmentByTag("albumPhotoFragment").getView()
                .findViewById(R.id.fragment_rv_gallary);
        assertTrue(Host.await(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getItemCount() == 2, 10_000));

        GalleryActivity album = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("extra_album", "Trip")).setup().get();
        assertEquals(2, album.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void greyPresetSendsAGreyCopy() throws Exception {
        Host.startProcess();
        File picture = new File(Environment.getExternalStorageDirectory(), "colours.jpg");
        Files.write(picture.toPath(), jpeg());
        ChatInfo chosen = new ChatInfo();
        chosen.message = picture.getPath();
        Image_Sender activity = Robolectric.buildActivity(Image_Sender.class, new Intent()
                .putExtra("selectedimages", new ArrayList<>(List.of(chosen))).putExtra("shareto", "Alice")).setup().get();
        RecyclerView presets = activity.findViewById(R.id.filters_recycler);
        assertTrue(Host.await(() -> presets.getAdapter() != null && presets.getAdapter().getItemCount() == 7, 10_000));
        assertEquals(View.GONE, activity.findViewById(R.id.filter_gallary_hs_item_select).getVisibility());
        presets.scrollToPosition(6);
        Host.await(() -> presets.findViewHolderForAdapterPosition(6) != null, 5_000);
        View grey = presets.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("Grey", ((TextView) grey.findViewById(R.id.filter_name)).getText().toString());

        grey.findViewById(R.id.thumbnail).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_filter_send);

        ChatInfo sent = (ChatInfo) result(activity).getSerializableExtra("selectedimages");
        Bitmap copy = BitmapFactory.decodeFile(sent.message);
        for (int x = 0; x < copy.getWidth(); x += 7) {
            for (int y = 0; y < copy.getHeight(); y += 7) {
                int pixel = copy.getPixel(x, y);
                assertEquals(Color.red(pixel), Color.green(pixel));
                assertEquals(Color.green(pixel), Color.blue(pixel));
            }
        }
    }

    @Test
    public void twoPicturesListBothAndATappedOneLoadsNearThumbnailSize() throws Exception {
        Host.startProcess();
        ChatInfo first = new ChatInfo();
        first.message = Files.write(new File(Environment.getExternalStorageDirectory(), "small.jpg").toPath(), jpeg()).toString();
        ChatInfo second = new ChatInfo();
        second.message = Host.writeJpeg(new File(Environment.getExternalStorageDirectory(), "large.jpg"), 1280, 960, Color.BLUE).getPath();
        Image_Sender activity = Robolectric.buildActivity(Image_Sender.class, new Intent()
                .putExtra("selectedimages", new ArrayList<>(List.of(first, second))).putExtra("shareto", "Alice")).setup().get();
        RecyclerView thumbnails = activity.findViewById(R.id.f_rv_selected_images);
        ImageView preview = activity.findViewById(R.id.image_preview);
        assertTrue(Host.await(() -> preview.getDrawable() != null && thumbnails.findViewHolderForAdapterPosition(1) != null, 10_000));
        assertEquals(2, thumbnails.getAdapter().getItemCount());

        thumbnails.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_selected).performClick();
        assertTrue(Host.await(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 640, 10_000));
    }

    @Test
    public void cameraRecordsAClipAndTakesAPhoto() throws Exception {
        Host.startProcess();
        LandscapeCameraActivity camera = Robolectric.buildActivity(LandscapeCameraActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.video_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:02", ((TextView) camera.findViewById(R.id.timer)).getText().toString());
        camera.findViewById(R.id.video_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File video = new File(result(camera).getStringExtra("video_path"));
        try (IsoFile mp4 = new IsoFile(video.getPath())) {
            assertNotNull(mp4.getMovieBox());
        }

        LandscapeCameraActivity photoCamera = Robolectric.buildActivity(LandscapeCameraActivity.class,
                new Intent().putExtra("isPhoto", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        photoCamera.findViewById(R.id.capture).performClick();
        assertTrue(Host.await(photoCamera::isFinishing, 10_000));
        List<ChatInfo> photos = (List<ChatInfo>) result(photoCamera).getSerializableExtra("selectedimages");
        assertNotNull(BitmapFactory.decodeFile(photos.get(0).message));
    }

    @Test
    public void editorSavesThePictureWithItsText() throws Exception {
        Host.startProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        Files.write(picture.toPath(), jpeg());
        StatusEditorActivity editor = Robolectric.buildActivity(StatusEditorActivity.class,
                new Intent().setDataAndType(Uri.fromFile(picture), "image/*")).setup().get();
        RecyclerView tools = editor.findViewById(R.id.rvConstraintTools);
        Host.await(() -> tools.getChildCount() > 0, 5_000);
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView label = tools.getChildAt(i).findViewById(R.id.txtTool);
            if (label.getText().toString().equals("Text")) {
                tools.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment textDialog = (DialogFragment) editor.getSupportFragmentManager().getFragments().get(0);
        ((EditText) textDialog.getView().findViewById(R.id.add_text_edit_text)).setText("Sunny day");
        textDialog.getView().findViewById(R.id.add_text_done).performClick();

        editor.findViewById(R.id.imgSave).performClick();
        assertTrue(Host.await(editor::isFinishing, 10_000));
        Bitmap saved = BitmapFactory.decodeFile(result(editor).getStringExtra("status_image"));
        View editorView = editor.findViewById(R.id.photoEditorView);
        assertEquals(editorView.getWidth(), saved.getWidth());
        assertEquals(editorView.getHeight(), saved.getHeight());
    }

    @Test
    public void trimmerCutsTheChosenRange() throws Exception {
        Host.startProcess();
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(clip.toPath(), clip());
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, new Intent()
                .putExtra("EXTRA_VIDEO_PATH", clip.getPath()).putExtra("VIDEO_TOTAL_DURATION", 10_000)).setup().get();
        SeekBar start = trimmer.findViewById(R.id.trim_start);
        SeekBar end = trimmer.findViewById(R.id.trim_end);
        assertEquals(10_000, end.getMax());
        end.setProgress(5_000);
        start.setProgress(2_000);
        assertEquals("0:02 - 0:05", ((TextView) trimmer.findViewById(R.id.trim_information)).getText().toString());

        trimmer.findViewById(R.id.trim_save).performClick();
        assertTrue(Host.await(trimmer::isFinishing, 10_000));
        try (IsoFile cut = new IsoFile(result(trimmer).getStringExtra("status_video"))) {
            long millis = cut.getMovieBox().getMovieHeaderBox().getDuration() * 1000
                    / cut.getMovieBox().getMovieHeaderBox().getTimescale();
            assertEquals(3_000, millis, 100);
        }
    }

    @Test
    public void trimmerRangeIsNeverLongerThanTheMaximum() throws Exception {
        Host.startProcess();
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(clip.toPath(), clip());
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, new Intent()
                .putExtra("EXTRA_VIDEO_PATH", clip.getPath()).putExtra("VIDEO_TOTAL_DURATION", 4_000)).setup().get();
        TextView information = trimmer.findViewById(R.id.trim_information);
        assertEquals("0:00 - 0:04", information.getText().toString());

        ((SeekBar) trimmer.findViewById(R.id.trim_end)).setProgress(9_000);
        assertEquals("0:05 - 0:09", information.getText().toString());
        ((SeekBar) trimmer.findViewById(R.id.trim_start)).setProgress(1_000);
        assertEquals("0:01 - 0:05", information.getText().toString());
    }

    static Intent result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    /** Adds a file to the device's MediaStore, in the folder DCIM/Trip/, as a gallery app does. */
    private static String addToMediaStore(Uri table, String name, String type, byte[] bytes) throws Exception {
        pickFromMediaStore(table, name, type, bytes);
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Trip/" + name).getPath();
    }

    /** Adds a file as addToMediaStore does; gives its content Uri, as a picker hands it back. */
    static Uri pickFromMediaStore(Uri table, String name, String type, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Trip/");
        Uri item = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(item)) {
            out.write(bytes);
        }
        return item;
    }

    /** A 64x48 picture in four colours. */
    static byte[] jpeg() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, y < 24 ? Color.GREEN : Color.BLUE);
            }
        }
        File file = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    /** A 10 s plain clip, 5 frames a second with a sync frame each second. */
    static byte[] clip() throws Exception {
        try (InputStream in = MediaPickTest.class.getResourceAsStream("/media/clip_10s.mp4")) {
            return in.readAllBytes();
        }
    }

    /** A finger's tap on the list's item at that position. */
    private static void tap(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
