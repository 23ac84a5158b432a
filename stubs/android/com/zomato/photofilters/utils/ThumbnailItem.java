// Stand-in for the Zomato PhotoFilters library (not served here): only the members this app calls.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/** One entry of a filter strip: a name, a preview bitmap and the filter it shows. */
public class ThumbnailItem {
    public String filterName;
    public Bitmap image;
    public Filter filter;
}
