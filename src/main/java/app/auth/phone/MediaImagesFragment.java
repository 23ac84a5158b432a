/*
 * Shows chat images in a grid and tells the host activity which cell was tapped. newInstance packs
 * the list into the arguments, and onCreate unpacks it into items. onCreateView then builds a
 * GridLayoutManager whose column count comes from an integer resource, adds spacing between cells,
 * sets an ImagesAdapter over items and attaches a touch listener. The host is bound as
 * ImageClickListener on attach, an exception is thrown if it does not implement that interface,
 * and onDetach unbinds it.
 */
package app.auth.phone;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.DisplayImagePreview.RecyclerTouchListener;
import com.brideto.brideto.R;

import app.chat.GridSpacingItemDecoration;
import app.chat.ImagesAdapter;
import app.model.ChatInfo;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MediaImagesFragment.ImageClickListener} interface
 * to handle interaction events.
 * Use the {@link MediaImagesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MediaImagesFragment extends Fragment {


    /**
     * Images behind the grid; left null when no arguments Bundle was set.
     */
    private ArrayList<ChatInfo> items;
    private RecyclerView recyclerView;
    private ImagesAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set on attach and cleared in onDetach; it is checked before each click is forwarded.
     */
    private ImageClickListener listener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageClickListener) {
            listener = (ImageClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The unchecked cast relies on newInstance having stored an ArrayList of ChatInfo
            // under ARG_PARAM1.
            items = (ArrayList<ChatInfo>) getArguments().getSerializable(ARG_PARAM1);

        }
        // The retained instance keeps items across configuration changes, and only the view is
        // recreated.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_images, container, false);
        recyclerView = view.findViewById(R.id.fragment_rv_media_images);

        // The column count is read from resources, so it can differ per resource configuration;
        // for example, a value of 3 lays out 10 images as rows of 3, 3, 3 and 1.
        int spanCount = getResources().getInteger(R.integer.gallary_columns);
        int spacing = 3;
        boolean includeEdge = false;
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, includeEdge));

        adapter = new ImagesAdapter(getActivity(), items);
        // The layout animation plays when the RecyclerView first lays out its children.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_left_to_right);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    // The host receives only the grid position and must map it back to the list it
                    // passed to newInstance.
                    listener.onImageClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    private static final String ARG_PARAM1 = "param1";

    /**
     * The platform needs this public no-argument constructor to recreate the fragment, so data
     * comes through arguments rather than constructor parameters.
     */
    public MediaImagesFragment() {
    }

    public static MediaImagesFragment newInstance(ArrayList<ChatInfo> images) {
        MediaImagesFragment fragment = new MediaImagesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, images);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Newer platforms attach through onAttach(Context)
        if (Build.VERSION.SDK_INT > 22) {
            return;
        }
        // On API 22 and below only this callback runs, so the host is checked and bound here
        // instead of in onAttach(Context).
        if (activity instanceof ImageClickListener) {
            listener = (ImageClickListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface ImageClickListener {
        /**
         * position is the grid index that RecyclerTouchListener reports for the tapped image.
         */
        void onImageClick(int position);

    }
}
