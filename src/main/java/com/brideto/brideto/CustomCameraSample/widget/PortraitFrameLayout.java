/*
 * A FrameLayout that lets its parent measure it normally, then replaces the height with one
 * derived from the measured width; the constructors only forward to FrameLayout.
 */
package com.brideto.brideto.CustomCameraSample.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PortraitFrameLayout extends FrameLayout
{
    public PortraitFrameLayout(final Context context) {
        super(context);
    }
    
    public PortraitFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PortraitFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Keeps a 9:16 portrait ratio based on the measured width.
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = this.getMeasuredWidth();
        // Division happens before multiplication, so the height is rounded down per ninth: width
        // 1080 gives 120 * 16 = 1920, while width 100 gives 11 * 16 = 176.
        this.setMeasuredDimension(measuredWidth, measuredWidth / 9 * 16);
    }
}
