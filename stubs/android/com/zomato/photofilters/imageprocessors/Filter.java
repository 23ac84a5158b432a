// Stand-in for the Zomato PhotoFilters library (not served here): only the members this app calls.
// Applies its subfilters' colour adjustments to a bitmap through one ColorMatrix.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter() {
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Returns a new bitmap: inputImage with every subfilter applied, first added first. With no
     * subfilters the input is returned as it is.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        if (inputImage == null || subFilters.isEmpty()) {
            return inputImage;
        }
        ColorMatrix combined = new ColorMatrix();
        for (SubFilter subFilter : subFilters) {
            combined.postConcat(subFilter.getColorMatrix());
        }
        Bitmap output = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(combined));
        new Canvas(output).drawBitmap(inputImage, 0, 0, paint);
        return output;
    }
}
