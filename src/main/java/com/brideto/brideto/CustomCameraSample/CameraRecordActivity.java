/*
 * Runs a camera screen that either records a video or captures one filtered preview frame as a
 * photo, then returns the file path to the caller as the activity result and finishes. A subclass
 * sets the layout and calls initViews, which wires the buttons and the accelerometer. onResume
 * then builds a CameraSession over a fresh CameraSurfaceView, and onStop and onDestroy tear it
 * down through releaseCamera. Accelerometer readings are snapped into currentRotation, which is
 * frozen at capture time so saveBitmap can rotate the photo to match. Photo capture moves from the
 * GL thread to the UI thread and then to a background thread, which writes the JPEG, asks the
 * media scanner to index it and returns its path.
 */
package com.brideto.brideto.CustomCameraSample;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;
import com.brideto.brideto.CustomCameraSample.widget.CameraSurfaceView;
import com.brideto.brideto.CustomCameraSample.widget.FilterType;

import app.lib.core.camera.CameraBuilder;
import app.lib.core.camera.CameraCallback;
import app.lib.core.camera.CameraFacing;
import app.lib.core.camera.CameraSession;
import app.model.ChatInfo;
import app.storage2.StorageDirs;
import app.gallery.util.FileNameFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class CameraRecordActivity extends AppCompatActivity implements SensorEventListener {
    public ImageView recordButton;
    public ImageView switchCameraButton, flashButton, flashOffButton, captureButton;
    RecyclerView filterRecycler;
    TextView timerView;
    private FrameLayout previewContainer;
    private CameraSurfaceView cameraPreview;
    private View loadingView;
    private ProgressBar progressBar;

    private String photoPath;
    private String videoPath;

    public CameraSession cameraSession;

    boolean isPhotoMode;

    /**
     * Indexed by the filter list's adapter position, and FilterAdapter is built from the same
     * FilterType.values() order, so a tapped position picks the matching filter.
     */
    FilterType[] filters = FilterType.values();
    Bitmap rotatedBitmap;

    Integer filterImages[] = {
            R.drawable.pic1,
            R.drawable.pic2,
            R.drawable.pic3,
            R.drawable.pic4,
            R.drawable.pic5,
            R.drawable.pic6,
            R.drawable.pic7,
            R.drawable.pic8,
            R.drawable.pic9,
            R.drawable.pic10,
            R.drawable.pic12,
            R.drawable.pic13,
            R.drawable.pic14,
            R.drawable.pic15,
            R.drawable.pic16,
            R.drawable.pic17,
            R.drawable.pic18,
            R.drawable.pic19
    };

    /**
     * Starts on the front camera; the switch-camera button flips this value, and startCamera reads
     * it each time it builds a session.
     */
    protected CameraFacing facing = CameraFacing.FRONT;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Portrait defaults. LandscapeCameraActivity overwrites all four in onCreate, which runs
     * before onResume's startCamera copies them into the CameraBuilder.
     */
    protected int previewWidth = 720;
    protected int previewHeight = 1280;
    protected int outputWidth = 720;
    protected int outputHeight = 1280;
    /**
     * True while idle, meaning the record button's next tap starts recording; it is set false once
     * recording starts.
     */
    boolean readyToRecord;
    /**
     * The sense is inverted: true means the filter list is currently hidden, so the next tap on
     * the filter button shows it.
     */
    private boolean filterListVisible = true;
    /*
        for timer start
    */
    long segmentMillis = 0; // Elapsed time of the current segment
    long accumulatedMillis = 0; // Accumulated time from previous segments
    long totalMillis = 0; // Total time across all segments
    /**
     * Uptime at which the current recording began; the timer measures from here.
     */
    private long startTime = 0;
    private Handler handler = new Handler();
    /**
     * Set only by the switch-camera button, so that onCameraClosed starts a new session with the
     * flipped facing; it is cleared after every close callback.
     */
    private boolean restartCamera = false;
    /**
     * Runs on the handler's thread, which is the main thread because the handler is created with
     * the activity. Each run posts itself again, so the timer keeps going until removeCallbacks is
     * called.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long currentMillis = SystemClock.uptimeMillis();
            segmentMillis = currentMillis - startTime;
            totalMillis = accumulatedMillis + segmentMillis;


            // Example: totalMillis of 75300 gives 75 seconds, so minutes is 1 and seconds is 15,
            // shown as 1:15. The next run is posted 700 ms later, at the 76-second mark.
            int seconds = (int) (totalMillis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            String time = minutes + ":" + String.format("%02d", seconds);
            timerView.setText(time);

            // Continue the timer when the shown second changes
            handler.postDelayed(this, 1000 - totalMillis % 1000);
        }
    };
    /**
     * Copy of currentRotation taken when the capture button is tapped; saveBitmap reads it later
     * on the saving thread.
     */
    public int captureOrientation;
    /**
     * Last raw angle computed by onSensorChanged, or -1 when the device lies flat; currentRotation
     * is recomputed only when this value changes.
     */
    int lastOrientation;
    /**
     * Snapped rotation: one of 0, 90, 180 or 270, or an unsnapped angle that falls in the gaps
     * between the snap bands.
     */
    int currentRotation;


    private void returnVideoPath(String videoPath) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("video_path", videoPath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }


    /**
     * Adds the screen's current rotation in degrees to a sensor-derived angle. The input can be
     * from -90 to 270, so the result can reach 540, and the caller normalizes it into 0 to 359.
     */
    private int adjustForDisplayRotation(int rotation) {
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();

        switch (displayRotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                rotation += 90;
                break;

            case Surface.ROTATION_180:
                rotation += 180;
                break;
            case Surface.ROTATION_270:
                rotation += 270;
                break;
        }
        return rotation;
    }

    public static String createPhotoPath() {
        return createPhotoFile().getAbsolutePath() + ".png";
    }


    /**
     * Temporary recording path under the app's external media/temp directory; the base name comes
     * from FileNameFactory.
     */
    public static String createVideoPath() {
        return StorageDirs.externalDirectory("sampleapp/media/temp") + File.separator + FileNameFactory.createVideoFileName() + "_recorded.mp4";
    }

    /**
     * Tears down in dependency order: pause the GL surface, stop any recording, release the
     * session, then detach the view. Each field is nulled afterwards, so when onStop is followed
     * by onDestroy the second call does nothing, and handlers can test cameraSession for null.
     */
    private void releaseCamera() {
        // Pause the current surface view
        if (cameraPreview != null) {
            this.cameraPreview.onPause();
        }
        // Stop recording and release anything in cameraSession
        if (cameraSession != null) {
            cameraSession.stopRecording();
            this.cameraSession.release();
            this.cameraSession = null;
        }

        if (cameraPreview != null) {
            FrameLayout layout = findViewById(R.id.wrap_view);
            layout.removeView(cameraPreview);
            this.cameraPreview = null;
        }
    }


    /**
     * Builds a new session over a new preview view. runOnUiThread inside createCameraPreview runs
     * inline when the caller is already on the UI thread, as both onResume and the restart in
     * onCameraClosed are, so cameraPreview is set before the builder takes it.
     */
    private void startCamera() {
        createCameraPreview();
        CameraBuilder b = new CameraBuilder(this, this.cameraPreview);
        b.setCallback(new CameraCallback() {
            @Override
            public void onPreviewStarted() {

            }

            @Override
            public void onFlashAvailable(final boolean available) {
                // Enables or disables the flash button to match the current camera; the view
                // change is posted to the UI thread.
                CameraRecordActivity.this.runOnUiThread(() -> {
                    findViewById(R.id.btn_flash).setEnabled(available);

                });
            }

            @Override
            public void onError(Exception e) {
                Log.e("CameraRecorder", e.toString());
            }

            @Override
            public void onRecordingFinished() {
                // Waits 500 ms before returning the path and finishing. new Handler() uses the
                // looper of whichever thread delivers this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        returnVideoPath(videoPath);
                    }
                }, 500); // 500 milliseconds delay

            }

            @Override
            public void onCameraClosed() {
                // Restarts only when restartCamera is set, and only the switch-camera handler sets
                // it, so closes caused by onStop or onDestroy leave the camera off.
                if (restartCamera) {
                    CameraRecordActivity.this.runOnUiThread(() -> {
                        startCamera();
                    });
                }
                restartCamera = false;
            }

        });
        // The sizes are read at this point, so they must be set before the first onResume.
        b.setOutputSize(this.outputWidth, this.outputHeight);
        b.setPreviewSize(this.previewWidth, this.previewHeight);
        b.setFacing(this.facing);
        this.cameraSession = b.build();
    }

    /**
     * Replaces the contents of the wrap_view container with a fresh CameraSurfaceView that routes
     * touches to tap-to-focus. A new view is needed each time because releaseCamera removes the
     * old one and drops its reference.
     */
    private void createCameraPreview() {
        runOnUiThread(() -> {
            previewContainer = findViewById(R.id.wrap_view);
            previewContainer.removeAllViews();
            this.cameraPreview = null;
            cameraPreview = new CameraSurfaceView(getApplicationContext());
            cameraPreview.setOnTouchListener(new CameraTouchListener(this));
            previewContainer.addView(cameraPreview);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops accelerometer updates while the screen is not in the foreground; onResume
        // registers the listener again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requires initViews to have run first, because it sets sensorManager and accelerometer.
        // The camera is rebuilt on every resume because onStop released it.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        startCamera();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The readings are negated so the angle follows the device's up direction. Upright in
            // portrait, values[1] is about 9.8, so y is -9.8 and x is 0; atan2(9.8, 0) is 90
            // degrees, and orientation is 90 - 90 = 0 at display rotation 0.
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            float magnitude = x * x + y * y;
            int orientation;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= z * z) {
                float oneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                orientation = adjustForDisplayRotation(90 - Math.round(angle));
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            } else {
                orientation = -1;
            }
            // Snapping runs only when the angle changes. A value of -1 snaps to 0 because it lies
            // outside the 31 to 329 range.
            if (orientation != lastOrientation) {
                lastOrientation = orientation;
                currentRotation = snapOrientation(orientation);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the camera whenever the screen leaves view; onResume builds it again.
        releaseCamera();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    /**
     * Must run after the subclass calls setContentView, since every view lookup depends on that
     * layout. The "isPhoto" intent extra selects photo or video mode, and only the matching action
     * button is shown.
     */
    protected void initViews() {

        recordButton = findViewById(R.id.video_record);
        timerView = findViewById(R.id.timer);
        TextView recorderButton = findViewById(R.id.recorder);
        RelativeLayout bottomView = findViewById(R.id.bottom_layout);
        ImageView cancelButton = findViewById(R.id.cancel);
        ImageView doneButton = findViewById(R.id.done);
        switchCameraButton = findViewById(R.id.btn_switch_camera);
        captureButton = findViewById(R.id.capture);
        filterRecycler = findViewById(R.id.recycler_view);
        filterRecycler.setHasFixedSize(true);
        flashButton = findViewById(R.id.btn_flash);
        flashOffButton = findViewById(R.id.flash_off);
        ImageView filterButton = findViewById(R.id.btn_filter);

        isPhotoMode = getIntent().getBooleanExtra("isPhoto", false);

        filterRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        progressBar = findViewById(R.id.progressbar);
        loadingView = findViewById(R.id.view);
        readyToRecord = true;


        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // A start tap records to a new temp path, starts the timer from zero and hides the switch
        // and filter controls. A stop tap stops the session, and onRecordingFinished then returns
        // the path and finishes.
        recordButton.setOnClickListener(v -> {
            if (readyToRecord) {
                videoPath = createVideoPath();
                cameraSession.startRecording(videoPath);

                /*for timer start*/
                startTime = SystemClock.uptimeMillis();
                // A delay of 0 makes the first run display 0:00 on the next turn of the loop.
                handler.postDelayed(timerRunnable, 0); // Start the timer

                switchCameraButton.setVisibility(View.GONE);
                readyToRecord = false;
                timerView.setVisibility(View.VISIBLE);
                filterRecycler.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
            } else {
                cameraSession.stopRecording();
                /*for timer*/
                accumulatedMillis = 0;
                handler.removeCallbacks(timerRunnable); // Stop the timer
                timerView.setText("00:00"); // Reset the timer display
                timerView.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
            }
        });

        // Both flash handlers act only when a session exists and reports ready. Each one swaps
        // which of the two flash buttons is visible, so the visible button shows the next action,
        // and also hides the filter list.
        flashButton.setOnClickListener(v -> {
            if (cameraSession != null && cameraSession.isReady()) {
                cameraSession.setFlashMode(CameraSession.FLASH_TORCH);
                cameraSession.commitFlash();
                filterRecycler.setVisibility(View.GONE);
                flashButton.setVisibility(View.GONE);
                flashOffButton.setVisibility(View.VISIBLE);
            }
        });

        flashOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraSession != null && cameraSession.isReady()) {
                    cameraSession.setFlashMode(CameraSession.FLASH_OFF);
                    cameraSession.commitFlash();
                    filterRecycler.setVisibility(View.GONE);
                    flashOffButton.setVisibility(View.GONE);
                    flashButton.setVisibility(View.VISIBLE);
                }
            }
        });
        /**
         * if isPhotoMode is true, then enable capture image, otherwise enable record video.
         */
        if (isPhotoMode) {
            filterButton.setVisibility(View.GONE);
            timerView.setVisibility(View.GONE);
            filterRecycler.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.VISIBLE);
            Log.e("Base Activity", "Open Photo capture");
        } else {
            filterButton.setVisibility(View.VISIBLE);
            filterRecycler.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.GONE);
        }

        switchCameraButton.setOnClickListener(v -> {

            releaseCamera();
            // The facing is flipped after the release and before the close callback's startCamera
            // reads it.
            if (this.facing == CameraFacing.BACK) this.facing = CameraFacing.FRONT;
            else this.facing = CameraFacing.BACK;
            // the camera restarts once the closed callback arrives
            restartCamera = true;
        });


        loadFilterAssets(CameraRecordActivity.this);
        FilterAdapter adapter = new FilterAdapter(getApplicationContext(), FilterType.values(), filterImages);
        filterRecycler.setAdapter(adapter);

        filterButton.setOnClickListener(v -> {
            if (filterListVisible) {
                filterRecycler.setVisibility(View.VISIBLE);
                filterListVisible = false;
            } else if (!filterListVisible) {
                filterRecycler.setVisibility(View.GONE);
                filterListVisible = true;
            }
        });

        // The tapped position indexes both the filters array and the adapter's selection, so the
        // active filter and the highlighted thumbnail stay in step.
        filterRecycler.addOnItemTouchListener(new RecyclerItemClickListener(CameraRecordActivity.this, filterRecycler, new RecyclerItemClickListener.ItemClickCallback() {

            @Override
            public void onItemClick(View view, int position) {

                applyFilter(filters[position]);
                adapter.setSelectedPosition(position);
            }


            @Override
            public void onItemLongPress(View view, int position) {
            }
        }));
        MediaPlayer mMediaPlayerForCapture = MediaPlayer.create(this, R.raw.capture_sound);

        captureButton.setOnClickListener(v -> {

            // Unregistering the sensor freezes currentRotation, and copying it into
            // captureOrientation fixes the rotation that saveBitmap will apply. The button is not
            // enabled again, because the activity finishes once the photo is saved.
            sensorManager.unregisterListener(this);

            captureOrientation = currentRotation;
            captureButton.setEnabled(false);
            mMediaPlayerForCapture.start();
            progressBar.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);

            // The frame is read on the GL thread and delivered on the UI thread; the path is
            // created and the save started on a later turn of the UI loop.
            captureFrame(bitmap -> new Handler().post(() -> {
                photoPath = createPhotoPath();
                savePhoto(bitmap);
            }));
        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }


    static void notifyMediaScanner(Context context, String filePath) {
        sendScanBroadcast(context, filePath);
    }

    /**
     * The name is "JPEG_" plus a timestamp to the second. Two captures within the same second get
     * the same path, and the later write replaces the earlier file.
     */
    public static File createPhotoFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        return new File(StorageDirs.externalDirectory("sampleapp/media/sampleapp images") + File.separator + imageFileName);
    }

    /**
     * Writes the file, triggers the scan and returns the result off the UI thread. photoPath must
     * already be set, as the capture handler does just before calling this.
     */
    public void savePhoto(Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmap(bitmap, photoPath);
                CameraRecordActivity.notifyMediaScanner(getApplicationContext(), photoPath);
                returnPhotoResult(photoPath);
            }
        }).start();
    }

    @FunctionalInterface
    private interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

    /**
     * queueEvent runs the read on the preview's GL thread, where the EGL context is current, so
     * glReadPixels reads the last drawn frame at the view's measured size.
     */
    private void captureFrame(final FrameCallback callback) {
        cameraPreview.queueEvent(() -> {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
            final Bitmap bitmap = readFrame(cameraPreview.getMeasuredWidth(), cameraPreview.getMeasuredHeight(), gl);
            runOnUiThread(() -> callback.onFrame(bitmap));
        });
    }

    /**
     * Asks the system media scanner to index the saved file so that galleries can list it.
     */
    private static void sendScanBroadcast(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    public void loadFilterAssets(Context context) {
        List<String> imagePaths = Arrays.asList(
                "drawable/pic1.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg",
                "filters_images/pic2.jpg"
        );
    }

    private void applyFilter(FilterType filterType) {
        // Builds a filter object for the chosen type and hands it to the live session;
        // cameraSession must not be null at this point.
        cameraSession.setFilter(FilterType.createFilter(filterType, getApplicationContext()));
    }

    /**
     * glReadPixels fills rows of RGBA bytes from bottom to top. Read as little-endian ints, each
     * pixel is 0xAABBGGRR, so red and blue are swapped into Bitmap's ARGB order and the rows are
     * flipped to run top to bottom.
     */
    private Bitmap readFrame(int width, int height, GL10 gl) {
        int bitmapBuffer[] = new int[width * height];
        int bitmapSource[] = new int[width * height];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        try {
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Example: opaque red reads as 0xFF0000FF; pb is 0x00, pr is 0x00FF0000, and
                    // pix1 is 0xFFFF0000, which is red in ARGB.
                    int pix = bitmapBuffer[y * width + x];
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    // GL row 0 is the bottom of the image, so it is written to the last bitmap
                    // row.
                    bitmapSource[(height - y - 1) * width + x] = pix1;
                }
            }
        } catch (GLException e) {
            Log.e("CreateBitmap", "createBitmapFromGLSurface: " + e.getMessage(), e);
            return null;
        }
        return Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Rotates the bitmap to match the capture orientation and saves it as JPEG.
     *
     * @param bitmap
     * @param filepath
     */
    public void saveBitmap(Bitmap bitmap, String filepath) {
        // The three ranges match snapOrientation's 270, 180 and 90 bands and do not overlap, so at
        // most one rotation applies. A value of 0, or a gap angle such as 140, leaves the frame
        // unrotated.
        if (captureOrientation <= 300 && captureOrientation >= 240) {
            Matrix matrix = new Matrix();
            matrix.setRotate(270, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
                // createBitmap can return the same object when nothing changes, so the source is
                // recycled only when a new bitmap came back.
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle(); // clean up the original bitmap
                    bitmap = rotatedBitmap; // use the new bitmap from here on
                }
            } catch (OutOfMemoryError ex) {
                throw ex;
            }
        }
        if (captureOrientation <= 210 && captureOrientation >= 160) {
            Matrix matrix = new Matrix();
            matrix.setRotate(180, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle(); // clean up the original bitmap
                    bitmap = rotatedBitmap; // use the new bitmap from here on
                }
            } catch (OutOfMemoryError ex) {
                throw ex;
            }
        }
        if (captureOrientation <= 120 && captureOrientation >= 60) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle(); // clean up the original bitmap
                    bitmap = rotatedBitmap; // use the new bitmap from here on
                }
            } catch (OutOfMemoryError ex) {
                throw ex;
            }
        }
        FileOutputStream out = null;
        try {
            File file = new File(filepath);
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. Write failures are only logged, and
            // savePhoto still scans the path and returns it afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an angle from 0 to 359, or -1, to 0, 90, 180 or 270 when it falls in a snap band: 0
     * within 30 degrees of upright, then 60 to 120, 160 to 210 and 240 to 300. Angles in the gaps
     * are returned unchanged. Examples: 95 gives 90, 45 stays 45, and 340 gives 0.
     */
    private static int snapOrientation(int orientation) {
        if (orientation < 330 && orientation > 30) {
            if (orientation <= 300 && orientation >= 240) {
                // the 'left tilt' region snaps to 270
                return 270;
            } else if (orientation <= 210 && orientation >= 160) {
                // 180 is the landscape-reverse position
                return 180;
            } else if (orientation <= 120 && orientation >= 60) {
                // the 'right tilt' region snaps to 90
                return 90;
            } else {
                return orientation;
            }
        } else {
            // near enough 0
            return 0;
        }

    }

    /**
     * Wraps the path in a one-item ChatInfo list under the "selectedimages" extra, then finishes;
     * this runs on savePhoto's background thread.
     */
    private void returnPhotoResult(String filepath) {
        ChatInfo chatinfo = new ChatInfo();
        chatinfo.message = filepath;
        ArrayList<ChatInfo> selectedImagelist = new ArrayList<>();
        selectedImagelist.add(chatinfo);

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putSerializable("selectedimages", selectedImagelist);
        resultIntent.putExtras(bundle);
        // Set the result to RESULT_OK and include the data
        setResult(RESULT_OK, resultIntent);
        // Close the activity after setting the result
        finish();
    }
}
