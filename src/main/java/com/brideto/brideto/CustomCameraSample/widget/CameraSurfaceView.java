/*
 * Declares a GLSurfaceView subclass with no behavior of its own; the one-argument constructor
 * forwards to the two-argument one with null attributes.
 */
package com.brideto.brideto.CustomCameraSample.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class CameraSurfaceView extends GLSurfaceView
{
    public CameraSurfaceView(final Context context) {
        this(context, null);
    }
    
    public CameraSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
