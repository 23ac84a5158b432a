package com.brideto.brideto.Jitsi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brideto.brideto.Activities.CallDeniedEvent;
import com.brideto.brideto.R;
import com.brideto.brideto.WebRtcSignaling.CallEvent;
import com.brideto.brideto.WebRtcSignaling.WebRtcCallService;
import com.brideto.brideto.Webrtc.Fragment.OutgoingCallFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.SurfaceViewRenderer;

/**
 * Call screen, opened by the call buttons right after they start WebRtcCallService, by the service
 * when an offer rings, and with an empty action from the "return to call" bar (then it shows the
 * service's current call). It follows the state the service posts as a sticky CallEvent: the
 * outgoing call screen while calling, answer and decline while ringing, the local and remote video
 * of a connected video call, and it closes when the call it showed is over. Its buttons go to the
 * service as intents.
 */
public class WebRtcCallActivity extends AppCompatActivity implements OutgoingCallFragment.OutgoingCallListener {

    /** String: display name of the other party. */
    private static final String EXTRA_USERNAME = "com.heypickup.Activities.callActivity.username";
    /** boolean: true for a video call. */
    private static final String EXTRA_CALL_TYPE = "call_type";
    /** OutgoingCallFragment's argument: the name it shows. */
    private static final String ARG_CALLEE_NAME = "com.brideto.brideto.webrtc.outgoing_calleename";

    private TextView stateText;
    private View answerButton;
    private View denyButton;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    private String name;
    /** Set once a live state arrives, so a stale sticky CALL_DISCONNECTED does not close the screen. */
    private boolean callSeen;
    /** The call whose video the renderers show, or null. */
    private WebRtcCallService.Call videoCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webrtc_call);

        // No name means the screen came from the "return to call" bar, so the name and type come
        // from the service's current call. With no call either, the name stays null.
        name = getIntent().getStringExtra(EXTRA_USERNAME);
        boolean video = getIntent().getBooleanExtra(EXTRA_CALL_TYPE, false);
        WebRtcCallService.Call call = WebRtcCallService.getCall();
        if (name == null && call != null) {
            name = call.getRemoteName();
            video = call.isVideo();
        }
        TextView nameText = findViewById(R.id.webrtc_call_name);
        stateText = findViewById(R.id.webrtc_call_state);
        answerButton = findViewById(R.id.webrtc_call_answer);
        denyButton = findViewById(R.id.webrtc_call_deny);
        localRenderer = findViewById(R.id.webrtc_call_local_video);
        remoteRenderer = findViewById(R.id.webrtc_call_remote_video);
        nameText.setText(name);
        stateText.setText(video ? "Video call" : "Voice call");

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once so a second tap cannot send another answer.
                answerButton.setVisibility(View.GONE);
                denyButton.setVisibility(View.GONE);
                sendToService(WebRtcCallService.ACTION_ANSWER_CALL);
            }
        });
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deny event is posted before the service gets the deny intent.
                EventBus.getDefault().post(new CallDeniedEvent());
                sendToService(WebRtcCallService.ACTION_DENY_CALL);
            }
        });
        findViewById(R.id.webrtc_call_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToService(WebRtcCallService.ACTION_LOCAL_HANGUP);
                // Closes without waiting for CALL_DISCONNECTED.
                finish();
            }
        });
    }

    @Override
    public void onCancelCall() {
        // The screen stays open here and closes when the service posts CALL_DISCONNECTED.
        sendToService(WebRtcCallService.ACTION_LOCAL_HANGUP);
    }

    private void sendToService(String action) {
        startService(new Intent(this, WebRtcCallService.class).setAction(action));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscriber is sticky, so registering delivers the last CallEvent at once and the
        // screen catches up on every start.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Events posted while stopped are missed here, but the latest one comes back as the sticky
        // event on the next start.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The renderers are only initialised in showVideo, so they are released only when
        // videoCall is set. Sinks are removed only while that call is still the service's current
        // call.
        if (videoCall != null) {
            if (videoCall == WebRtcCallService.getCall()) {
                videoCall.getLocalVideoTrack().removeSink(localRenderer);
                if (videoCall.getRemoteVideoTrack() != null) {
                    videoCall.getRemoteVideoTrack().removeSink(remoteRenderer);
                }
            }
            localRenderer.release();
            remoteRenderer.release();
        }
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvent event) {
        stateText.setText(event.getState().name());
        boolean ringing = event.getState() == CallEvent.State.CALL_INCOMING;
        answerButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
        denyButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
        // Looked up by tag so that a CALL_OUTGOING delivered again, e.g. the sticky event on
        // restart, adds the fragment only once.
        OutgoingCallFragment outgoing = (OutgoingCallFragment) getFragmentManager().findFragmentByTag(OutgoingCallFragment.TAG);
        if (event.getState() == CallEvent.State.CALL_OUTGOING && outgoing == null) {
            outgoing = new OutgoingCallFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ARG_CALLEE_NAME, name);
            outgoing.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.webrtc_call_outgoing, outgoing, OutgoingCallFragment.TAG).commit();
        } else if (event.getState() != CallEvent.State.CALL_OUTGOING && outgoing != null) {
            getFragmentManager().beginTransaction().remove(outgoing).commit();
        }
        if (event.getState() == CallEvent.State.CALL_CONNECTED) {
            showVideo();
        }
        // A CALL_DISCONNECTED left sticky from an earlier call arrives on register. It closes the
        // screen only after a live state of this call has been seen.
        if (event.getState() != CallEvent.State.CALL_DISCONNECTED) {
            callSeen = true;
        } else if (callSeen) {
            finish();
        }
    }

    /** The local camera and the remote video of a connected video call in the two renderers. */
    private void showVideo() {
        WebRtcCallService.Call call = WebRtcCallService.getCall();
        // Renderers are set up once per screen, and only for a video call that exists.
        if (videoCall != null || call == null || !call.isVideo()) {
            return;
        }
        videoCall = call;
        localRenderer.init(call.getEglBaseContext(), null);
        // The local camera preview is mirrored, as in a mirror.
        localRenderer.setMirror(true);
        call.getLocalVideoTrack().addSink(localRenderer);
        localRenderer.setVisibility(View.VISIBLE);
        remoteRenderer.init(call.getEglBaseContext(), null);
        if (call.getRemoteVideoTrack() != null) {
            call.getRemoteVideoTrack().addSink(remoteRenderer);
        }
        remoteRenderer.setVisibility(View.VISIBLE);
    }
}
