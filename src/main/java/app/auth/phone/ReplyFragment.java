/*
 * Shows, in a vertical list inside the chat screen, the conversation rows whose id column equals
 * the id passed in, as context for a reply. newInstance stores a Long id and a String in the
 * arguments, and onCreate and onCreateView read them back. The view builds a ChatCursorAdapter
 * from the String. loadMessages then queries the conversation provider for that id and hands the
 * cursor to the adapter. The close button removes the fragment through ChatActivity's static
 * fragment manager and clears ChatActivity's static reply fields.
 */
package app.auth.phone;

import android.app.Fragment;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;

import app.chat.ChatCursorAdapter;
import app.model.ConversationTable;

public class ReplyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Row id to show. It is boxed so it can be stored as a Serializable argument, and it is
     * unboxed when passed to loadMessages, so it must not be null by then.
     */
    private Long messageId;
    /**
     * Passed unchanged to the ChatCursorAdapter constructor.
     */
    private String messageParam;


    public  ChatCursorAdapter adapter;

    private LinearLayoutManager layoutManager;
    /**
     * The cursor from the latest loadMessages call, handed to the adapter.
     */
    private Cursor cursor;
    RecyclerView recyclerView;
    ImageView closeButton;

    public ReplyFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReplyFragment.
     */
    public static ReplyFragment newInstance(Long param1, String param2) {
        ReplyFragment fragment = new ReplyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        // The Long is stored as a Serializable, and onCreate casts it back to Long.
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host only has to implement the empty marker interface; any other host makes
        // attaching throw.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            messageId = (Long) getArguments().getSerializable(ARG_PARAM1);
            messageParam = getArguments().getString(ARG_PARAM2);

        }
        // A retained instance survives configuration changes, so onCreate does not run again while
        // onCreateView does. That is why the view rereads the arguments itself.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            messageId = (Long) getArguments().getSerializable(ARG_PARAM1);
            messageParam = getArguments().getString(ARG_PARAM2);
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reply, container, false);
        recyclerView = view.findViewById(R.id.reply_recyclerView);
        closeButton = view.findViewById(R.id.close_frgm);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_left_to_right);

        recyclerView.setLayoutAnimation(animation);

        // A new adapter is built on every view creation and bound to the list before any data
        // arrives; loadMessages supplies its cursor right after.
        adapter = new ChatCursorAdapter(getActivity().getApplicationContext(), getActivity(), messageParam);

        recyclerView.setAdapter(adapter);

        loadMessages(messageId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the fragment and resetting ChatActivity.replying and replyMessageId
                // together ends the reply state in that activity.
                ChatActivity.fragmentManager.beginTransaction().remove(ReplyFragment.this).commit();
                ChatActivity.replying = false;
                ChatActivity.replyMessageId = null;
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }


    /**
     * Runs the query synchronously on the calling thread, which from onCreateView is the main
     * thread. loadInBackground does the work directly; no LoaderManager schedules it. The
     * selection is built by concatenation, so id 42 gives "id=42", with no selection arguments or
     * sort order. The row count is logged before the cursor goes to the adapter.
     */
    public void loadMessages(long conversation_id) {

        CursorLoader cursorLoader = new CursorLoader(HeyPickupApplication.getInstance(), MyContentProviders.conversationUri,
                ConversationTable.COLUMNS, "id=" + conversation_id, null, null);

        cursor = cursorLoader.loadInBackground();

        Log.e("Reply_Cursor", String.valueOf(cursor.getCount()));

        adapter.setCursor(cursor);
    }
}
