package com.brideto.brideto.CustomCameraSample;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;
import com.brideto.brideto.CustomCameraSample.widget.FilterType;

/**
 * The strip of filter thumbnails under the camera preview: one row per FilterType, with the
 * drawable at the same index of thumbnails and the filter's name. Taps are caught by the
 * activity's RecyclerItemClickListener, which then calls setSelectedPosition to highlight the row.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private final Context context;
    private final FilterType[] filters;
    /**
     * Must hold at least filters.length entries, because onBindViewHolder reads it at the same
     * position as filters.
     */
    private final Integer[] thumbnails;
    private int selectedPosition = 0;

    public FilterAdapter(Context context, FilterType[] filters, Integer[] thumbnails) {
        this.context = context;
        this.filters = filters;
        this.thumbnails = thumbnails;
    }

    /**
     * Both the old and the new row are redrawn so only one label keeps the selected colour. If
     * position equals the current one, that row is simply notified twice.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_thumbnail_list_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.thumbnail.setImageResource(thumbnails[position]);
        holder.filterName.setText(filters[position].name());
        // The colour is set on every bind because a recycled holder still carries the colour of
        // the row it showed before.
        holder.filterName.setTextColor(ContextCompat.getColor(context, position == selectedPosition
                ? R.color.filter_label_selected : R.color.filter_label_normal));
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView filterName;

        FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            filterName = itemView.findViewById(R.id.filter_name);
        }
    }
}
