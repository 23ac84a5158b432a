/*
 * Fills a ThumbnailsAdapter.MyViewHolder's thumbnail and filterName from its item view by id;
 * findRequiredViewAsType throws if either view is absent or of another type, and unbind leaves
 * both fields set.
 */
package com.brideto.brideto.ImageFilters.Filter_Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brideto.brideto.R;

public class ThumbnailsAdapter$MyViewHolder_ViewBinding implements Unbinder {
         public ThumbnailsAdapter$MyViewHolder_ViewBinding(ThumbnailsAdapter.MyViewHolder target, View source) {
           target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
           target.filterName = Utils.findRequiredViewAsType(source, R.id.filter_name, "field 'filterName'", TextView.class);
         }

         @Override
         public void unbind() {

         }
       }
