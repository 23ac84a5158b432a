/*
 * Shows the outgoing-call screen, with the callee's name and a cancel button, as a framework
 * fragment. The host activity must implement OutgoingCallListener, which receives the cancel tap
 * through onCancelCall. The name is read from the arguments each time the fragment starts.
 */
package com.brideto.brideto.Webrtc.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brideto.brideto.R;

public class OutgoingCallFragment extends Fragment {
    private View rootView;
    private OutgoingCallListener listener;
    private FloatingActionButton cancelButton;
    private TextView nameView;

    public static final String TAG = OutgoingCallFragment.class.getSimpleName();
    String calleeName;

    /**
     * The cast throws ClassCastException when the host does not implement OutgoingCallListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OutgoingCallListener) activity;
        Log.e(TAG, "outgoing fragment attachment ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "outgoing on create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_outgoingcall, container, false);
        cancelButton = rootView.findViewById(R.id.frag_outgoing_btn_callcancel);
        ImageView profilePic = rootView.findViewById(R.id.frag_outgoing_img_profilepic);
        nameView = rootView.findViewById(R.id.frag_out_txtname);
        // The fragment does not end the call itself; the host decides what cancelling does.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelCall();
            }
        });
        Log.e(TAG, "outgoing fragment  oncreate");

        return rootView;
    }



    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "outgoing fragment pause");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "outgoing fragment resumed");

    }

    /**
     * Runs on each start, after the view exists. Without arguments, calleeName keeps its earlier
     * value, which is null on the first start, and setText(null) leaves the label empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "outgoing fragment on start");

        Bundle args = getArguments();

        if (args != null) {

            calleeName = args.getString("com.brideto.brideto.webrtc.outgoing_calleename");

        }

        nameView.setText(calleeName);

    }

    public interface OutgoingCallListener {

        void onCancelCall();
    }


}
