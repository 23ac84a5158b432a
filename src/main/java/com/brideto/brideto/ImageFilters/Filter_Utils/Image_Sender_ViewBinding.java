/*
 * Connects Image_Sender's view fields to views in its layout by id: the selected-images strip, the
 * preview, the tabs, the pager, the thumbnails list and the send button. findRequiredViewAsType
 * throws when a view is absent or of another type, so every one of these ids must exist in the
 * layout. unbind does nothing, so the fields keep their views.
 */
package com.brideto.brideto.ImageFilters.Filter_Utils;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.brideto.brideto.R;

public class Image_Sender_ViewBinding implements Unbinder {


    /**
     * Assigns the fields directly, which works because they are package-private in Image_Sender
     * and this class is in the same package.
     */
    public Image_Sender_ViewBinding(Image_Sender target, View source) {
        target.selectedImageHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.filter_gallary_hs_item_select, "field 'selectedImageHorizontalScrollView'", HorizontalScrollView.class);
        target.imagePreview = Utils.findRequiredViewAsType(source, R.id.image_preview, "field 'imagePreview'", ImageView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.f_selected_images = Utils.findRequiredViewAsType(source, R.id.f_rv_selected_images, "field 'f_selected_images'", RecyclerView.class);
        target.floatingActionButtonSendimage = Utils.findRequiredViewAsType(source, R.id.gallar_fab_sent, "field 'floatingActionButtonSendimage'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {

    }
}
