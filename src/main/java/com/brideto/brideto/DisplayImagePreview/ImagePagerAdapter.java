/*
 * Supplies ViewPager pages for a list of chat entries, each page a zoomable PhotoView into which
 * Glide loads the entry's message path. The list is kept by reference, so its current size is the
 * page count.
 */
package com.brideto.brideto.DisplayImagePreview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.brideto.brideto.R;

import app.model.ChatInfo;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<ChatInfo> images;
    private LayoutInflater inflater;
    private Activity activity;

    public ImagePagerAdapter(Activity activity, ArrayList<ChatInfo> imagePaths) {
        this.activity = activity;
        this.images = imagePaths;

    }

    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * Inflates a new page on each call, adds it to the container and returns the page view itself
     * as the key, which is why isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemImage = inflater.inflate(R.layout.fullscreen_item_image, container, false);

        PhotoView view = itemImage.findViewById(R.id.show_item_image);
        view.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
            }
        });
        Log.e("Profile Path else", images.get(position).message);
        Glide.with(activity).load(images.get(position).message).into(view);

        container.addView(itemImage);
        return itemImage;
    }

    /**
     * The cast requires the page layout's root to be a RelativeLayout.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }
}
