/*
 * Lists the device's images and videos, optionally from one album, in a grid so the host activity
 * can build a selection from them. Attaching starts LoadMediaTask on the thread pool. The task
 * queries MediaStore for images and then videos, and appends each usable row to mediaItems as a
 * ChatInfo. It then sorts the list newest first and, back on the main thread, wraps it with the
 * host's selectedItems in a MediaAdapter. Each tap flips an item's isRead flag, which serves as
 * its selected state, and reports the change through MediaSelectionListener.
 */
package app.auth.phone;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.chat.GridSpacingItemDecoration;
import app.chat.MediaAdapter;
import app.gallery.util.AppUtils;
import app.model.ChatInfo;
import com.brideto.brideto.CustomCameraSample.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MediaGalleryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MediaGalleryFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MediaSelectionListener listener;
    private MediaAdapter adapter;


    /**
     * Shared item list: the background task appends to it, sortByDate reorders it in place, and
     * the adapter is given this same list.
     */
    private ArrayList<ChatInfo> mediaItems;
    /**
     * The host's selection list, from MediaSelectionListener.getSelectedItems(). It is handed to
     * the adapter; toggleSelection changes it only through the listener's add and remove calls.
     */
    private ArrayList<ChatInfo> selectedItems;
    /**
     * Bucket display name to filter by, read from the arguments in onCreate. Null selects all
     * images and videos.
     */
    private String albumName;

    public MediaGalleryFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of this fragment.
     */
    public static MediaGalleryFragment newInstance(String albumName) {
        MediaGalleryFragment fragment = new MediaGalleryFragment();
        Bundle args = new Bundle();
        // The key "albumname" must match the one onCreate reads back.
        args.putString("albumname", albumName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Override
    public void onAttach(Activity contexts) {
        super.onAttach(contexts);
        // From API 23 the framework calls onAttach(Context), whose super call then reaches this
        // overload; returning early here keeps the load from starting twice. On older versions
        // only this overload runs, so it repeats the same setup.
        if (Build.VERSION.SDK_INT > 22) {
            return;
        } else {

            mediaItems = new ArrayList<>();
            // The empty string argument is ignored by doInBackground. The task reads getActivity()
            // while it is constructed, so it has to be created after super.onAttach.
            new LoadMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            if (contexts instanceof MediaSelectionListener) {
                listener = (MediaSelectionListener) contexts;
                selectedItems = listener.getSelectedItems();
            } else {
                throw new RuntimeException(contexts.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach gets a fresh list, so a reattached fragment reloads from scratch instead of
        // appending the same rows again to the old items.
        mediaItems = new ArrayList<>();
        new LoadMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        if (context instanceof MediaSelectionListener) {
            listener = (MediaSelectionListener) context;
            selectedItems = listener.getSelectedItems();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumName = getArguments().getString("albumname");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        recyclerView = rootView.findViewById(R.id.fragment_rv_gallary);
        // The grid's column count comes from resources. The spacing decoration below is built with
        // a fixed count of 3 and a spacing of 10, whatever this value is.
        int mColumnCount = getResources().getInteger(R.integer.gallary_columns);
        layoutManager = new GridLayoutManager(getActivity(), mColumnCount);
        recyclerView.setLayoutManager(layoutManager);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_left_to_right);
        recyclerView.setLayoutAnimation(animation);


        int Dimension = 10;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, Dimension, false));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        toggleSelection(position);
                    }
                })
        );

        return rootView;
    }

    /**
     * Net number of items selected in this instance: it starts at 0, rises on each select and
     * falls on each deselect. Items already in the host's list when the fragment opened are not
     * counted.
     */
    int selectedCount;

    /**
     * Flips the item's isRead flag, then tells the host and redraws only that cell. For example,
     * an unselected item tapped once becomes isRead true, selectedCount goes from 0 to 1 and
     * addImage is called; a second tap restores false, brings the count back to 0 and calls
     * removeImage. The adapter must already have been set by LoadMediaTask. After onDetach the
     * listener is null, so only the local flag and count change.
     */
    private void toggleSelection(int position) {
        mediaItems.get(position).isRead = !mediaItems.get(position).isRead;
        if (mediaItems.get(position).isRead) {
            selectedCount++;
            if (listener != null) {
                listener.addImage(mediaItems.get(position));
            }
        } else {
            selectedCount--;

            if (listener != null) {
                listener.removeImage(mediaItems.get(position));
            }
        }

        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Implemented by the host activity. It supplies the shared selection list on each attach and
     * receives every add or remove as the user toggles items.
     */
    public interface MediaSelectionListener {
        ArrayList<ChatInfo> getSelectedItems();

        void addImage(ChatInfo media);

        void removeImage(ChatInfo media);
    }


    /**
     * Queries all images, or only those whose bucket display name equals albumName. The row order
     * from either branch is provisional, because sortByDate reorders the combined list once it
     * holds more than two items.
     */
    private Cursor queryImages(Context context) {

        String[] projection = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.ORIENTATION
            };
        } else {
            projection = new String[]{
                    "DISTINCT " + MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.ORIENTATION
            };
        }
        // With an album, rows match BUCKET_DISPLAY_NAME through a bound argument and come back in
        // ascending DATE_ADDED order. Without one, every image comes back newest-modified first.
        if (albumName != null) {
            return context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{albumName},

                    MediaStore.Images.Media.DATE_ADDED
            );

        } else {
            return context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null,

                    MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            );
        }

    }

    /**
     * Appends one ChatInfo per row to mediaItems, closes the cursor and returns that same list; a
     * null cursor adds nothing. message holds the file path from DATA and timestamp holds
     * DATE_MODIFIED as a string. isStarred false marks the item as an image, and isRead false
     * marks it as unselected.
     */
    public ArrayList<ChatInfo> readImages(Cursor cursorImages) {

        if (cursorImages != null) {
            while (cursorImages.moveToNext()) {
                ChatInfo item = new ChatInfo();


                int data = cursorImages.getColumnIndex(MediaStore.MediaColumns.DATA);
                int id = cursorImages.getColumnIndex(MediaStore.MediaColumns._ID);
                int mDate = cursorImages.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);

                cursorImages.getInt(id);

                item.message = cursorImages.getString(data);
                item.timestamp = cursorImages.getString(mDate);
                item.isRead = false;
                item.isStarred = false;
                File file = new File(item.message);

                // skip files larger than 30 MB
                if (file.exists() && file.length() <= 1024 * 1024 * 30) {
                    // Reached only when the file exists and is at most 1024*1024*30 = 31,457,280
                    // bytes, so a file of exactly that size is kept.
                    this.mediaItems.add(item);
                }
            }
        }
        if (cursorImages != null) {
            cursorImages.close();
        }
        return this.mediaItems;
    }


    /**
     * Same filtering and ordering as queryImages, but over the video table, with DURATION added to
     * the columns.
     */
    private Cursor queryVideos(Context context) {

        String[] projection = new String[]{
                MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};

        if (albumName != null) {
            return context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{albumName},
                    MediaStore.Images.Media.DATE_ADDED
            );

        } else {
            return context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null,

                    MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            );
        }

    }

    /**
     * Same as readImages but for video rows. isStarred true marks the item as a video, and sender
     * carries the DURATION value (milliseconds in MediaStore) as formatted by
     * AppUtils.formatDuration.
     */
    public ArrayList<ChatInfo> readVideos(Cursor cursorImages) {

        if (cursorImages != null) {
            while (cursorImages.moveToNext()) {
                ChatInfo item = new ChatInfo();


                int data = cursorImages.getColumnIndex(MediaStore.MediaColumns.DATA);
                int id = cursorImages.getColumnIndex(MediaStore.MediaColumns._ID);
                int mDate = cursorImages.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                int videoDuration = cursorImages.getColumnIndex(MediaStore.Video.Media.DURATION);

                cursorImages.getInt(id);

                item.message = cursorImages.getString(data);
                item.timestamp = cursorImages.getString(mDate);
                item.isStarred = true;
                item.isRead = false;
                item.sender = AppUtils.formatDuration(Long.valueOf(cursorImages.getLong(videoDuration)));
                File file = new File(item.message);

                // skip files larger than 30 MB
                if (file.exists() && file.length() <= 1024 * 1024 * 30) {
                    this.mediaItems.add(item);
                }
            }
        }
        if (cursorImages != null) {
            cursorImages.close();
        }
        return this.mediaItems;
    }


    /**
     * Loads images then videos into mediaItems on a pool thread, then binds the adapter on the
     * main thread. The queries use the application's context, taken when the task is made (in
     * onAttach), so they do not need the fragment to be attached still when the task runs.
     */
    public class LoadMediaTask extends AsyncTask<String, Void, Boolean> {

        private final Context context = getActivity().getApplicationContext();

        @Override
        protected Boolean doInBackground(String... strings) {
            // Images and then videos are appended to the one list, so sortByDate has to run after
            // both reads to interleave them by date. The queries, file checks and sort all run
            // here, off the main thread.
            readImages(queryImages(context));
            readVideos(queryVideos(context));
            sortByDate();
            return true;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Log.e("PhotoFragment", String.valueOf(mediaItems.size()));

            // Runs on the main thread. The adapter first exists here, and toggleSelection depends
            // on it.
            adapter = new MediaAdapter(getActivity(), mediaItems, selectedItems);
            recyclerView.setAdapter(adapter);
        }

    }


    /**
     * Sorts mediaItems newest first by comparing timestamp strings in reverse, so "1700000500"
     * comes before "1700000100". Lists of two or fewer items keep their query order. A null item,
     * or a null timestamp that makes compareTo throw, yields -1, which places o1 first.
     */
    public void sortByDate() {
        if (mediaItems != null && mediaItems.size() > 2) {

            Collections.sort(mediaItems, new Comparator<ChatInfo>() {
                @Override
                public int compare(ChatInfo o1, ChatInfo o2) {
                    if (o1 != null && o2 != null) {
                        try {
                            return o2.timestamp.compareTo(o1.timestamp);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                }
            });
        }
    }


}
