package app.auth.phone;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.CustomCameraSample.RecyclerItemClickListener;
import com.brideto.brideto.R;

import app.chat.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The albums tab of the gallery picker: the device's image and video albums (MediaStore buckets,
 * by BUCKET_DISPLAY_NAME) in a grid, each with its name, its item count and its newest item as
 * cover. A tap reports the bucket name to the host's {@link OnAlbumSelectedListener}, which opens
 * that album's grid.
 */
public class AlbumFragment extends Fragment {

    /**
     * The host activity must implement this interface. The tap handler casts getActivity() to it,
     * so any other host throws ClassCastException on the first tap.
     */
    public interface OnAlbumSelectedListener {
        void onAlbumSelected(String albumPath);
    }

    /**
     * Filled by LoadAlbumsTask in onPostExecute, newest album first.
     */
    private final List<Album> albums = new ArrayList<>();
    private AlbumAdapter adapter;

    /**
     * A fresh background load starts every time the view is created, so coming back to this tab
     * reads the media tables again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.album_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.gallary_columns)));
        // This 3 is fixed here and is not read from R.integer.gallary_columns, which sets the
        // grid's column count above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        // The adapter holds the same list object that onPostExecute refills, so it sees the new
        // albums once notifyDataSetChanged runs.
        adapter = new AlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ((OnAlbumSelectedListener) getActivity()).onAlbumSelected(albums.get(position).name);
                    }
                }));
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new LoadAlbumsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /**
     * One bucket: its name, how many images and videos it holds, and its newest item.
     */
    static class Album {
        String name;
        int count;
        String coverPath;
        /**
         * Starting at -1 means the first row of a bucket dated 0 or later becomes its cover.
         */
        long coverDate = -1;
    }

    /**
     * Adds the rows of one media table to the albums, by bucket name; rows without one (files at
     * the storage root) belong to no album. The cursor is closed.
     */
    private static void readAlbums(Cursor cursor, Map<String, Album> albums) {
        // ContentResolver.query returns null when the provider cannot be reached. That table then
        // adds no albums.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column indexes follow the projection in query: 0 is the bucket name, 1 the file
            // path, 2 the modification time.
            String name = cursor.getString(0);
            if (name == null) {
                continue;
            }
            Album album = albums.get(name);
            if (album == null) {
                album = new Album();
                album.name = name;
                albums.put(name, album);
            }
            // The same map is passed for images and for videos, so a bucket holding both counts
            // them together.
            album.count++;
            // Strictly greater keeps the first row among equal times. Rows arrive newest first, so
            // within one table a bucket's first row stays its cover, and a video replaces an image
            // cover only when it is newer.
            if (cursor.getLong(2) > album.coverDate) {
                album.coverDate = cursor.getLong(2);
                album.coverPath = cursor.getString(1);
            }
        }
        cursor.close();
    }

    private static Cursor query(Context context, Uri uri) {
        return context.getContentResolver().query(uri, new String[]{
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DATE_MODIFIED},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }

    /**
     * Reads the images, then the videos, off the main thread; the grid is updated on it.
     */
    private class LoadAlbumsTask extends AsyncTask<Void, Void, List<Album>> {
        private final Context context;

        LoadAlbumsTask(Context context) {
            // The application context outlives the fragment, so the running task keeps no activity
            // alive.
            this.context = context.getApplicationContext();
        }

        @Override
        protected List<Album> doInBackground(Void... voids) {
            // Buckets keep the order they were first met in. The stable sort below keeps that
            // order for albums whose covers have equal times.
            Map<String, Album> found = new LinkedHashMap<>();
            readAlbums(query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), found);
            readAlbums(query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), found);
            List<Album> sorted = new ArrayList<>(found.values());
            // Descending order: covers dated 300 and 100 put the album dated 300 first.
            sorted.sort((a, b) -> Long.compare(b.coverDate, a.coverDate));
            return sorted;
        }

        @Override
        protected void onPostExecute(List<Album> loaded) {
            // This runs on the main thread, so the adapter never sees a half-filled list.
            albums.clear();
            albums.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }

    static class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
        private final Context context;
        private final List<Album> albums;

        AlbumAdapter(Context context, List<Album> albums) {
            this.context = context;
            this.albums = albums;
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            Album album = albums.get(position);
            com.bumptech.glide.Glide.with(context).load(album.coverPath).into(holder.coverView);
            holder.nameView.setText(album.name);
            holder.countView.setText(String.valueOf(album.count));
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        static class AlbumViewHolder extends RecyclerView.ViewHolder {
            final ImageView coverView;
            final TextView nameView;
            final TextView countView;

            AlbumViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.album_cover);
                nameView = itemView.findViewById(R.id.album_name);
                countView = itemView.findViewById(R.id.album_count);
            }
        }
    }
}
