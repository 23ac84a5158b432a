/*
 * Lists filter presets from ThumbnailItem entries in a RecyclerView, with each row showing the
 * item's image through Glide at 80x80 and its name. A tap passes the item's filter to the
 * listener, records that row as selected and rebinds every row, so only that row's label takes the
 * selected color. selectedPosition starts at 0, so the first row is highlighted before any tap.
 */
package com.brideto.brideto.ImageFilters.Filter_Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.brideto.brideto.R;

import java.util.List;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.MyViewHolder> {
    private Context context;
    private OnFilterSelectedListener listener;
    private List<com.zomato.photofilters.utils.ThumbnailItem> filters;
    private int selectedPosition=0;

    public ThumbnailsAdapter(Context context, List<com.zomato.photofilters.utils.ThumbnailItem> filters, OnFilterSelectedListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_thumbnail_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailsAdapter.MyViewHolder holder, final int position) {
        final com.zomato.photofilters.utils.ThumbnailItem ti = filters.get(position);
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(ti.image);

        request.apply(new RequestOptions().override(80,80));
        request.into(holder.thumbnail);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterSelected(ti.filter);
                // Rebinds every row because the previously highlighted row also has to lose its
                // color; position is the value captured when this row was bound.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        holder.filterName.setText(ti.filterName);

        // Both branches set a color because recycled views keep whatever color they were last
        // given.
        if (selectedPosition == position)
            holder.filterName.setTextColor(ContextCompat.getColor(context, R.color.filter_label_selected));
        else
            holder.filterName.setTextColor(ContextCompat.getColor(context, R.color.filter_label_normal));

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        TextView filterName;

        public MyViewHolder(View view) {
            super(view);
            // Fills thumbnail and filterName through ThumbnailsAdapter$MyViewHolder_ViewBinding,
            // which is why those fields are package-private rather than private.
            ButterKnife.bind(this, view);
        }

    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(com.zomato.photofilters.imageprocessors.Filter filter);
    }
}
