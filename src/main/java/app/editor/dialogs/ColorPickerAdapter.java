/*
 * Feeds a RecyclerView with one swatch per color int, filling each item's background with its
 * color and reporting taps to a single OnColorSelectedListener. The color list is fixed at
 * construction: either the twelve defaults from getDefaultColors or a list the caller supplies.
 * Tap handlers look up the color at the tapped position when the click happens.
 */
package app.editor.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    /**
     * Null until setOnColorSelectedListener is called, and taps are ignored while it is null. The
     * field is read at click time, so the listener may be set after the holders exist.
     */
    private OnColorSelectedListener listener;
    private LayoutInflater inflater;
    /**
     * Holds the reference passed in, with no copy. Item count, binding and clicks all read this
     * same list.
     */
    private List<Integer> colors;

    /**
     * Package-private. It resolves the twelve default colors against the given context, then
     * builds the adapter from them.
     */
    ColorPickerAdapter(Context context) {
        this(context, getDefaultColors(context));
        this.inflater = LayoutInflater.from(context);
    }

    ColorPickerAdapter(Context context, List<Integer> colorList) {
        inflater = LayoutInflater.from(context);
        colors = colorList;
    }

    @Override
    public int getItemCount() {
        // Gives 12 with the default constructor.
        return this.colors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // The entries are resolved ARGB ints, not resource ids, so they go straight to
        // setBackgroundColor.
        holder.colorView.setBackgroundColor(this.colors.get(position));
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = this.inflater.inflate(R.layout.color_picker_item_list, parent, false);
        return new ColorViewHolder(v);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * Get all Default Colors of Picker
     */
    public static List<Integer> getDefaultColors(Context context) {
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, R.color.blue_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.brown_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.green_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.orange_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.red_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.black));
        colors.add(ContextCompat.getColor(context, R.color.red_orange_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.sky_blue_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.violet_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.white));
        colors.add(ContextCompat.getColor(context, R.color.yellow_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.yellow_green_color_picker));
        return colors;
    }

    /**
     * The Interface that we use as a Callback.
     * to notify selected color to the parent which uses ColorPickerAdapter.
     * Whenever a color is selected it'll be notified via this interface.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int colorCode);
    }

    /**
     * Color view holder
     */
    class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;

        /**
         * Constructor
         */
        public ColorViewHolder(View itemView) {
            super(itemView);
            // The swatch view is found inside the inflated color_picker_item_list row.
            this.colorView = itemView.findViewById(R.id.color_picker_view);

            // One click listener is attached per holder when it is created. Because the position
            // is read when the tap happens, a recycled holder reports the color it currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onColorSelected(colors.get(getAdapterPosition()));
                }
            });
        }
    }
}
