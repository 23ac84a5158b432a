package com.brideto.brideto.ImageFilters.Filter_Utils;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Filters" tab of Image_Sender: a row of preset filters, each shown as a small copy of the
 * picture with the preset applied. A tap hands the preset to the listener and then reports the
 * tapped index.
 */
public class FiltersListFragment extends Fragment implements ThumbnailsAdapter.OnFilterSelectedListener {

    /**
     * Thumbnails are scaled to this width in pixels before the presets run on them.
     */
    private static final int THUMBNAIL_WIDTH = 100;

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private final List<ThumbnailItem> thumbnails = new ArrayList<>();
    private ThumbnailsAdapter adapter;
    private FiltersListListener listener;

    public FiltersListFragment() {
        // Required empty public constructor
    }

    public void setListener(FiltersListListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filters_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.filters_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // 4 dp in pixels, e.g. 8 px at density 2.0.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        // The list is shared, so thumbnails loaded before the view existed show up at once.
        adapter = new ThumbnailsAdapter(getActivity(), thumbnails, this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Rebuilds the thumbnails from a small copy of bitmap; the bitmap itself is not changed. May be
     * called before the view exists.
     */
    public void loadThumbnails(Bitmap bitmap) {
        // Cleared even for a null bitmap, so null leaves the strip empty.
        thumbnails.clear();
        if (bitmap != null) {
            // Keeps the aspect ratio with integer maths: 400x300 gives 100 * 300 / 400 = 75. For
            // 1000x5 it gives 0, so the floor of 1 avoids a zero height, which createScaledBitmap
            // rejects.
            int height = Math.max(1, bitmap.getHeight() * THUMBNAIL_WIDTH / bitmap.getWidth());
            Bitmap small = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_WIDTH, height, false);
            // Every preset starts from the same scaled copy, and the order here is the index later
            // passed to onFilterSelected(int).
            addThumbnail("Normal", new Filter(), small);
            addThumbnail("Bright", filter(new BrightnessSubFilter(30), null, null), small);
            addThumbnail("Dark", filter(new BrightnessSubFilter(-30), null, null), small);
            addThumbnail("Vivid", filter(null, null, new SaturationSubfilter(1.6f)), small);
            addThumbnail("Muted", filter(null, null, new SaturationSubfilter(0.5f)), small);
            addThumbnail("Punch", filter(null, new ContrastSubFilter(1.4f), new SaturationSubfilter(1.2f)), small);
            addThumbnail("Grey", filter(null, null, new SaturationSubfilter(0f)), small);
        }
        // Before onCreateView there is no adapter. The new adapter picks the list up when it is
        // created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sub-filters go in the order brightness, contrast, saturation, and a null argument is left
     * out.
     */
    private static Filter filter(BrightnessSubFilter brightness, ContrastSubFilter contrast,
                                 SaturationSubfilter saturation) {
        Filter filter = new Filter();
        if (brightness != null) filter.addSubFilter(brightness);
        if (contrast != null) filter.addSubFilter(contrast);
        if (saturation != null) filter.addSubFilter(saturation);
        return filter;
    }

    private void addThumbnail(String name, Filter filter, Bitmap source) {
        ThumbnailItem item = new ThumbnailItem();
        item.filterName = name;
        item.filter = filter;
        // Each preset gets its own mutable ARGB_8888 copy, so one preset's output never feeds the
        // next and small is left as it was.
        item.image = filter.processFilter(source.copy(Bitmap.Config.ARGB_8888, true));
        thumbnails.add(item);
    }

    /**
     * ThumbnailsAdapter reports the preset itself; the listener gets it and then its index.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        // Called before the index lookup, and also when no index is found.
        listener.applyEditFilter(filter);
        for (int i = 0; i < thumbnails.size(); i++) {
            // Compared by identity, since the adapter passes back the Filter object stored in the
            // item. After the list is rebuilt, an old instance matches nothing and no index is
            // reported.
            if (thumbnails.get(i).filter == filter) {
                listener.onFilterSelected(i);
                break;
            }
        }
    }

    public interface FiltersListListener {
        /**
         * A preset was tapped: apply it to a fresh copy of the original picture.
         */
        void applyEditFilter(Filter filter);

        /**
         * The position of the tapped preset in the list.
         */
        void onFilterSelected(int index);
    }
}
