package com.brideto.brideto.ImageFilters.Filter_Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that decode images downsampled toward a requested pixel size.
 */
public class BitmapLoader {
    private static final String TAG = BitmapLoader.class.getSimpleName();

    /**
     * Load a bitmap from assets.
     *
     * @return The loaded bitmap, or null if the asset could not be opened.
     */
    public static Bitmap loadBitmapFromAssets(Context context, final String filename, int width, int height) {
        AssetManager assets = context.getAssets();

        try {
            BitmapFactory.Options optionsBounds = new BitmapFactory.Options();
            optionsBounds.inJustDecodeBounds = true;
            InputStream inputStream = assets.open(filename);
            BitmapFactory.decodeStream(inputStream, null, optionsBounds);
            inputStream.close();
            inputStream = assets.open(filename);

            optionsBounds.inSampleSize = calculateInSampleSize(optionsBounds, width, height);
            optionsBounds.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(inputStream, null, optionsBounds);
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Load a bitmap from file.
     *
     * @param context The context to load with.
     * @param file    The file to load.
     * @param width   The requested width of the bitmap in pixels.
     * @param height  The requested height of the bitmap in pixels.
     * @return The loaded bitmap, or null if there was an error loading it.
     */
    public static Bitmap loadBitmapFromFile(Context context, File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer the decoder uses while reading.
        options.inTempStorage = new byte[16 * 1024];

        return decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Loads the image at the path downsampled so that neither side is far above 1280 pixels, or
     * returns null if it cannot be decoded.
     */
    public static Bitmap loadScaledBitmap(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 1280, 1280);
        options.inJustDecodeBounds = false;
        return decodeFile(filePath, options);
    }

    //decodes the image at the given path with the given options, or returns null on failure
    public static Bitmap decodeFile(String filePath, BitmapFactory.Options options){
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        } catch (Exception e) {
            Log.e("BitmapFactory", "Unable to decode stream: " + e);
        } finally{
            if (inputStream != null){
                try {
                    inputStream.close();

                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Calculates the inSampleSize for BitmapFactory to down sample bitmaps
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requestedHeight || width > requestedWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= requestedHeight
                    && (halfWidth / inSampleSize) >= requestedWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
