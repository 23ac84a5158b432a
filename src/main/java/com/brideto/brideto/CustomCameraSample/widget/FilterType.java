/*
 * Enumerates the camera filter choices and turns each one into a filter object through the static
 * createFilter factory. Each call builds a new instance, so callers own what they get back and
 * nothing is cached between calls. Two choices read bundled data through the supplied Context: one
 * decodes a drawable into a lookup bitmap, and the other opens a tone-curve asset. Normal has no
 * case of its own and falls through to a plain BaseFilter.
 */
package com.brideto.brideto.CustomCameraSample.widget;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.brideto.brideto.R;

import app.common.lib.camera.gl.filter.BaseFilter;
import app.common.lib.camera.gl.filter.BilateralFilter;
import app.common.lib.camera.gl.filter.BlurFilter;
import app.common.lib.camera.gl.filter.CandyFilter;
import app.common.lib.camera.gl.filter.ColorsFilter;
import app.common.lib.camera.gl.filter.DawnFilter;
import app.common.lib.camera.gl.filter.DistortionFilter;
import app.common.lib.camera.gl.filter.FilterGroup;
import app.common.lib.camera.gl.filter.InvertFilter;
import app.common.lib.camera.gl.filter.LofiFilter;
import app.common.lib.camera.gl.filter.LookupFilter;
import app.common.lib.camera.gl.filter.LudwigFilter;
import app.common.lib.camera.gl.filter.MemoryFilter;
import app.common.lib.camera.gl.filter.MonoFilter;
import app.common.lib.camera.gl.filter.SepiaFilter;
import app.common.lib.camera.gl.filter.SharpenFilter;
import app.common.lib.camera.gl.filter.ToneCurveFilter;
import app.common.lib.camera.gl.filter.ToneFilter;

public enum FilterType
{
    Normal, 
    Bilateral, 
    Ludwig, 
    Distortion, 
    Colors, 
    Blur, 
    Candy, 
    Invert, 
    Cafe, 
    Mono, 
    Sepia, 
    Sharpen, 
    Memory, 
    Juno, 
    Tone, 
    Lofi, 
    Dawn, 
    Aden;
    
    /**
     * A null filterType throws NullPointerException at the switch, as any Java enum switch does;
     * context is only used by the Cafe and Juno cases.
     */
    public static BaseFilter createFilter(final FilterType filterType, final Context context) {
        switch (filterType) {
            case Bilateral:
                return new BilateralFilter();
            case Ludwig:
                return new LudwigFilter();
            case Distortion:
                return new DistortionFilter();
            case Colors:
                return new ColorsFilter();
            case Blur:
                return new BlurFilter();
            case Candy:
                return new CandyFilter();
            case Invert:
                return new InvertFilter();
            case Cafe:
                // Decodes the lookup drawable afresh on every call, so each time this choice is
                // selected a new bitmap is allocated.
                return new LookupFilter(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_sample));
            case Mono:
                return new MonoFilter();
            case Sepia:
                return new SepiaFilter();
            case Sharpen:
                return new SharpenFilter();
            case Memory:
                return new MemoryFilter();
            case Juno:
                // Any exception while opening the curve asset or building the filter yields a
                // plain BaseFilter instead of an error, so this choice degrades to no effect.
                try {
                    return new ToneCurveFilter(context.getAssets().open("acv/tone_cuver_sample.acv"));
                } catch (Exception ex) {
                    return new BaseFilter();
                }
            case Tone:
                return new ToneFilter();
            case Lofi:
                return new LofiFilter();
            case Dawn:
                return new DawnFilter();
            case Aden:
                // Combines two existing filters into one group, passed mono first and lofi second.
                return new FilterGroup(new MonoFilter(), new LofiFilter());
            default:
                // Reached only by Normal, the one constant without its own case.
                return new BaseFilter();
        }
    }
}
