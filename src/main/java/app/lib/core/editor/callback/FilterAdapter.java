package app.lib.core.editor.callback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.editor.callback.EditorCallback;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * The row of photo editor filters: one item per PhotoFilter value, in declaration order, shown
 * with the filter icon and a readable name. A tap hands the filter to the callback.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private final EditorCallback callback;
    /**
     * Row count and order follow PhotoFilter's declaration, so a new constant adds a row.
     */
    private final PhotoFilter[] filters = PhotoFilter.values();

    public FilterAdapter(EditorCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Every row shows the same icon; only the label differs.
        holder.imgFilterView.setImageResource(R.drawable.ic_photo_filter);
        holder.txtFilterName.setText(label(filters[position]));
    }

    /**
     * BLACK_WHITE becomes "Black white".
     */
    static String label(PhotoFilter filter) {
        // Enum names are never empty, so charAt(0) always has a character.
        String name = filter.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgFilterView;
        final TextView txtFilterName;

        FilterViewHolder(View itemView) {
            super(itemView);
            imgFilterView = itemView.findViewById(R.id.imgFilterView);
            txtFilterName = itemView.findViewById(R.id.txtFilterName);
            // The position is read at tap time, so a recycled holder reports the row it currently
            // shows.
            itemView.setOnClickListener(v -> callback.onFilterSelected(filters[getAdapterPosition()]));
        }
    }
}
