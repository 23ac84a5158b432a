/*
 * Lets the user pick a picture from any camera or gallery app, crops it with UCrop and shows the
 * crop in the circular image view through Universal Image Loader. onLoadImageClick starts the
 * chooser from buildImageChooserIntent with request code 200. onActivityResult then starts UCrop
 * on the picked image, or on the camera's temp file, writing to crop.png in the cache directory.
 * When UCrop returns, onActivityResult displays that file. onCreate must run first, since it sets
 * up the loader and display options that the crop result relies on.
 */
package com.brideto.brideto.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.brideto.brideto.R;
import com.brideto.brideto.UI.UICircularImage;
import com.yalantis.ucrop.UCrop;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
    /**
     * Set to the cropped file's Uri when the crop result arrives; onRequestPermissionsResult only
     * checks that it is not null.
     */
    private Uri pendingImageUri;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private UICircularImage imgpic;
    /**
     * Returns the same fixed file name on every call, so a photo overwrites the previous one;
     * returns null when external cache storage is unavailable.
     */
    private Uri getTempImageUri()
    {
        File outputDir = getExternalCacheDir();
        if (outputDir != null) {
            return Uri.fromFile(new File(outputDir.getPath(), "pickImageResult.jpeg"));
        }
        return null;
    }

    /**
     * Builds one explicit intent per camera activity and then one per gallery activity. One of
     * them becomes the chooser's main target and the rest are passed as extra initial entries.
     */
    public Intent buildImageChooserIntent() {
        Uri tmpImageUri = getTempImageUri();
        PackageManager pm = getPackageManager();

        List<Intent> intents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Called with MediaStore.ACTION_IMAGE_CAPTURE to get list of Camera apps
        List<ResolveInfo> resCameraApps = pm.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo resInfo : resCameraApps) {
            Intent camera = new Intent(captureIntent);
            // Pinning each copy to a single activity makes each app appear as its own entry.
            camera.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
            camera.setPackage(resInfo.activityInfo.packageName);
            // Without a temp Uri, camera apps get no EXTRA_OUTPUT and must return their image
            // through the result data instead.
            if (tmpImageUri != null) {
                camera.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
            }
            intents.add(camera);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        // Called with Intent.ACTION_GET_CONTENT to get list of Gallery apps/activities
        List<ResolveInfo> resGalleryApps = pm.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo resInfo : resGalleryApps) {
            Intent gallery = new Intent(galleryIntent);
            gallery.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
            gallery.setPackage(resInfo.activityInfo.packageName);
            intents.add(gallery);
        }

        // Defaults to the last intent added, which is the last gallery activity if any was found.
        // The documents UI activity is preferred when it is in the list.
        Intent chosenIntent = intents.get(intents.size() - 1);
        for (Intent intent : intents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                chosenIntent = intent;
                break;
            }
        }
        // Removed so it appears only once. For example, with two cameras and one gallery and no
        // documents UI, the gallery is the target and the two cameras are the initial intents.
        intents.remove(chosenIntent);
        // Create the chooser intent
        Intent chooserIntent = Intent.createChooser(chosenIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));

        return chooserIntent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Rebuilt on every result and always points to the same internal cache file, so each crop
        // replaces the last one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "crop.png"));
        if (resultCode == RESULT_OK) {
            // 200 is the chooser request started in onLoadImageClick; UCrop.REQUEST_CROP is the
            // result UCrop delivers after start(this).
            if (requestCode == 200) {


                // A camera app given EXTRA_OUTPUT writes the photo there and may return no data.
                UCrop uCrop = UCrop.of(data == null || data.getData() == null ? getTempImageUri() : data.getData(), destination);
                // Fixes the crop frame at 16:9 and scales the output down to fit within 300 by 200
                // pixels.
                uCrop.withAspectRatio(16.0F, 9.0F);
                uCrop.withMaxResultSize(300, 200);
                // Launches the crop screen; its result returns here with UCrop.REQUEST_CROP.
                uCrop.start(this);
            }
            else if (requestCode==UCrop.REQUEST_CROP) {
                // The crop is written to destination; uCrop returns that Uri as an extra, not as data.
                Uri uri = destination;
                // Runtime permissions exist only from API 23. Because of the short-circuit &&,
                // isUriUnreadable runs only when the permission is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            isUriUnreadable(uri))
                    {
                        pendingImageUri = uri;
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                pendingImageUri = uri;
                // Clears the previous picture so it is not shown while the loader fetches the new
                // file.
                imgpic.setImageResource(0);
                // The Uri string has a file scheme, which the loader resolves as a local file.
                imageLoader.displayImage(String.valueOf(destination),imgpic,options);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act);

        imgpic = findViewById(R.id.imgpic);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // The singleton must be initialised before any displayImage call.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same placeholder is used while loading, for an empty Uri and on failure.
        builder.showImageOnLoading(R.mipmap.images);
        builder.showImageForEmptyUri(R.mipmap.images);
        builder.showImageOnFail(R.mipmap.images);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
    }
    public void onLoadImageClick(View view)
    {
        startActivityForResult(buildImageChooserIntent(), 200);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The toast appears unless a Uri is pending and the first requested permission was
        // granted.
        if (pendingImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
        else
            Toast.makeText(this, "Required permissions are not granted", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when opening fails with a FileNotFoundException caused by an
     * ErrnoException. Any other failure, including an IOException on close, gives false.
     */
    public boolean isUriUnreadable(Uri uri)
    {
        try
        {
            InputStream stream = getContentResolver().openInputStream(uri);
            stream.close();
        }
        catch (java.io.FileNotFoundException e)
        {
            if (e.getCause() instanceof android.system.ErrnoException)
            {
                return true;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


}
