/*
 * Shows chat documents as a vertical, animated list and tells the host activity which row was
 * tapped. newInstance stores the list in the arguments Bundle, onCreate reads it back into items,
 * and onCreateView hands items to a DocumentsAdapter and adds a touch listener. The attach
 * callbacks bind the host as listener and throw if it does not implement DocumentClickListener.
 * onDetach clears the listener, so taps that arrive before the next attach are dropped.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.DisplayImagePreview.RecyclerTouchListener;
import com.brideto.brideto.R;

import app.chat.DocumentsAdapter;
import app.model.ChatInfo;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MediaDocumentsFragment.DocumentClickListener} interface
 * to handle interaction events.
 * Use the {@link MediaDocumentsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MediaDocumentsFragment extends Fragment {


    /**
     * Documents shown in the list; stays null when the fragment was built without arguments, since
     * onCreate only reads them when a Bundle exists.
     */
    private ArrayList<ChatInfo> items;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DocumentsAdapter adapter;

    /**
     * The host activity, set during attach and cleared in onDetach; the click handler checks it
     * for null before each use.
     */
    private DocumentClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DocumentClickListener) {
            listener = (DocumentClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only by newInstance, so a fragment made with the bare constructor
        // keeps items null.
        if (getArguments() != null) {
            items = (ArrayList<ChatInfo>) getArguments().getSerializable(ARG_PARAM1);

        }
        // Keeps this instance across configuration changes, so items survives while the view is
        // rebuilt through onCreateView.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_documents, container, false);
        recyclerView = view.findViewById(R.id.fragment_rv_media_docs);

        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_left_to_right);
        recyclerView.setLayoutAnimation(controller);

        adapter = new DocumentsAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap that arrives after onDetach, when listener is null, is ignored instead of
                // throwing.
                if (listener != null) {
                    // Only the position is passed, so the host must resolve it against the same
                    // list it gave to newInstance.
                    listener.onDocumentClick(position);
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
     * The platform needs an empty public constructor to recreate the fragment; the data comes back
     * through the arguments set by newInstance.
     */
    public MediaDocumentsFragment() {
    }

    public static MediaDocumentsFragment newInstance(ArrayList<ChatInfo> images) {
        MediaDocumentsFragment fragment = new MediaDocumentsFragment();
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
        // On API 22 and below this is the only attach callback, so the host is checked and bound
        // here; on newer platforms onAttach(Context) has already done it.
        if (activity instanceof DocumentClickListener) {
            listener = (DocumentClickListener) activity;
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
    public interface DocumentClickListener {
        /**
         * position is the row index that RecyclerTouchListener reports for the tapped item.
         */
        void onDocumentClick(int position);
    }
}
