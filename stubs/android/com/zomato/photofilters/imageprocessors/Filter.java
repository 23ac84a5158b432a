// Stand-in for the Zomato PhotoFilters library (not served here): only the members this app calls.
// Applies its subfilters' colour adjustments to a bitmap through one ColorMatrix.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Applies every subfilter, first added first, to inputImage itself (it must be mutable) and
     * returns it, as the library does: callers read the filtered pixels from the bitmap they passed.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        ColorMatrix combined = new ColorMatrix();
        for (SubFilter subFilter : subFilters) {
            combined.postConcat(subFilter.getColorMatrix());
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(combined));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(inputImage).drawBitmap(inputImage.copy(inputImage.getConfig(), false), 0, 0, paint);
        return inputImage;
    }
}
