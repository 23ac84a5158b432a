package com.brideto.brideto.Jitsi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brideto.brideto.R;
import com.brideto.brideto.WebRtcSignaling.CallEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Call screen, opened by the call buttons right after they start WebRtcCallService (and with an
 * empty action from the "return to call" bar). It shows who is called and the state the service
 * posts as a sticky CallEvent, and closes when the call it showed is over or the user ends it.
 * Skeleton: the video renderers and the answer/hang-up signalling come later.
 */
public class WebRtcCallActivity extends AppCompatActivity {

    /** String: display name of the other party. */
    private static final String EXTRA_USERNAME = "com.heypickup.Activities.callActivity.username";
    /** boolean: true for a video call. */
    private static final String EXTRA_CALL_TYPE = "call_type";

    private TextView stateText;
    /** Set once a live state arrives, so a stale sticky CALL_DISCONNECTED does not close the screen. */
    private boolean callSeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webrtc_call);

        TextView nameText = findViewById(R.id.webrtc_call_name);
        stateText = findViewById(R.id.webrtc_call_state);
        nameText.setText(getIntent().getStringExtra(EXTRA_USERNAME));
        stateText.setText(getIntent().getBooleanExtra(EXTRA_CALL_TYPE, false) ? "Video call" : "Voice call");

        findViewById(R.id.webrtc_call_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvent event) {
        stateText.setText(event.getState().name());
        if (event.getState() != CallEvent.State.CALL_DISCONNECTED) {
            callSeen = true;
        } else if (callSeen) {
            finish();
        }
    }
}
