// Stand-in for the Zomato PhotoFilters library (not served here): only the members this app calls.
package com.zomato.photofilters.imageprocessors;

import android.graphics.ColorMatrix;

/** One colour adjustment of a Filter. */
public interface SubFilter {

    /** This adjustment as a colour matrix; Filter applies its subfilters in the order added. */
    ColorMatrix getColorMatrix();
}
