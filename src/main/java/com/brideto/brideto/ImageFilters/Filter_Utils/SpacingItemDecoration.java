package com.brideto.brideto.ImageFilters.Filter_Utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the same gap, in pixels, around every item of a one-row list: each item gets the gap on
 * its right and above and below, and the first item also on its left.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacingPx) {
        this.spacing = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first item gets a left gap. Every right gap already separates an item from the
        // next one, so the space between items is one gap, not two. A view with no adapter
        // position (-1) counts as not first.
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        outRect.right = spacing;
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
