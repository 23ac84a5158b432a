package com.brideto.brideto.WebRtcSignaling;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.Muc.Services.RingtoneService;
import com.brideto.brideto.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.chat2.IdFormatter;
import app.chat2.XmppConnectionManager;
import app.gallery.util.AppUtils;

/**
 * Call service. The chat layer and the call buttons hand it every call signal as an Intent: an
 * offer (CALL_INCOMING), the answer (RESPONSE_MESSAGE), ICE candidates (ICE_MESSAGE), the remote
 * side's busy and hang-up signals, and a call the user starts (CALL_OUTGOING); the call screen
 * hands it the user's answer, decline and hang-up. It runs one call at a time: its audio (and
 * video) tracks and PeerConnection, the signalling over XMPP with the call id as stanza id, the
 * ringtone while an offer rings, a sticky CallEvent on each change, and one call log row at the
 * end. Signals are handled on the main thread; the engine's callbacks are posted there.
 */
public class WebRtcCallService extends Service {

    private static final String TAG = "WebRtcCallService";

    private static final String ACTION_OUTGOING_CALL = "CALL_OUTGOING";
    private static final String ACTION_INCOMING_CALL = "CALL_INCOMING";
    private static final String ACTION_RESPONSE_MESSAGE = "RESPONSE_MESSAGE";
    private static final String ACTION_ICE_MESSAGE = "ICE_MESSAGE";
    private static final String ACTION_REMOTE_HANGUP = "REMOTE_HANGUP";
    private static final String ACTION_REMOTE_BUSY = "REMOTE_BUSY";
    /** From the call screen. */
    public static final String ACTION_ANSWER_CALL = "ANSWER_CALL";
    public static final String ACTION_DENY_CALL = "DENY_CALL";
    public static final String ACTION_LOCAL_HANGUP = "LOCAL_HANGUP";

    /** long: stanza id of the signalling message. */
    private static final String EXTRA_CALL_ID = "call_id";
    /** String: bare JID of the other party. */
    private static final String EXTRA_REMOTE_ADDRESS = "remote_address";
    /** boolean: true for a video call. */
    private static final String EXTRA_CALL_TYPE = "call_type";
    private static final String EXTRA_REMOTE_NAME = "remote_name";
    /** String: the offer's or answer's SDP. */
    private static final String EXTRA_REMOTE_DESCRIPTION = "remote_description";
    private static final String EXTRA_ICE_SDP = "ice_sdp";
    private static final String EXTRA_ICE_SDP_MID = "ice_sdp_mid";
    private static final String EXTRA_ICE_SDP_LINE_INDEX = "ice_sdp_line_index";

    /** The screen's extras (as the call buttons send them). */
    private static final String EXTRA_SCREEN_REMOTE_JID = "com.brideto.brideto.webrtc.remoteuserjid";
    private static final String EXTRA_SCREEN_USERNAME = "com.heypickup.Activities.callActivity.username";

    /** Call log directions, as CallHistoryAdapter shows them. */
    private static final int LOG_ANSWERED = 1;
    /**
     * Stored in the "incoming" column of the call log, whatever the call's direction.
     */
    private static final int LOG_OUTGOING = 2;
    private static final int LOG_MISSED = 3;

    /** An outgoing call not answered by then ends as RECIPIENT_UNAVAILABLE. */
    private static final long CALL_TIMEOUT_MILLIS = 60_000;

    private static final String CHANNEL_ID = "calls";
    /**
     * One id for incoming and outgoing calls, as only one call runs at a time.
     */
    private static final int NOTIFICATION_ID = 4301;

    /** The call in progress, or null; the call screen reads it. */
    private static Call call;

    /**
     * Main looper: engine callbacks are posted here so they run in order with onStartCommand,
     * which the system also calls on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Armed only for an outgoing call; an answer or endCall removes it.
     */
    private final Runnable callTimeout = new Runnable() {
        @Override
        public void run() {
            sendSignal("calhup");
            endCall(CallEvent.State.RECIPIENT_UNAVAILABLE);
        }
    };

    /** One call: who, which kind, its state and its media. */
    public static class Call {
        /**
         * Stanza id of every signal of this call: the start time in ms for an outgoing call, the
         * offer's id for an incoming one.
         */
        final long id;
        final String remoteAddress;
        final String remoteName;
        final boolean video;
        final boolean incoming;
        final long startTime = System.currentTimeMillis();
        /**
         * The remote SDP of an incoming call, kept until it is answered.
         */
        String offer;
        /**
         * 0 until ICE first connects; nonzero marks the call answered and is the start of its
         * duration.
         */
        long connectedTime;
        CallEvent.State state;
        /**
         * Candidates that arrive before the remote description, or before an incoming call has a
         * PeerConnection, wait in pendingCandidates.
         */
        boolean remoteDescriptionSet;
        final List<IceCandidate> pendingCandidates = new ArrayList<>();

        /**
         * Media fields stay null until startMedia; releaseMedia relies on that.
         */
        EglBase eglBase;
        PeerConnectionFactory factory;
        PeerConnection peerConnection;
        AudioSource audioSource;
        VideoSource videoSource;
        CameraVideoCapturer capturer;
        SurfaceTextureHelper surfaceTextureHelper;
        VideoTrack localVideoTrack;
        VideoTrack remoteVideoTrack;

        Call(long id, String remoteAddress, String remoteName, boolean video, boolean incoming) {
            this.id = id;
            this.remoteAddress = remoteAddress;
            this.remoteName = remoteName;
            this.video = video;
            this.incoming = incoming;
        }

        public String getRemoteName() {
            return remoteName;
        }

        public boolean isVideo() {
            return video;
        }

        public CallEvent.State getState() {
            return state;
        }

        /** Null until the media runs (an incoming call before it is answered). */
        public EglBase.Context getEglBaseContext() {
            return eglBase == null ? null : eglBase.getEglBaseContext();
        }

        public VideoTrack getLocalVideoTrack() {
            return localVideoTrack;
        }

        public VideoTrack getRemoteVideoTrack() {
            return remoteVideoTrack;
        }
    }

    /**
     * Static so the call screen reads it without binding; it is changed only on the main thread.
     */
    public static Call getCall() {
        return call;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means no restart with a null intent after a kill.
        String action = intent.getAction();
        long callId = intent.getLongExtra(EXTRA_CALL_ID, -1);
        Log.i(TAG, "call signal " + action + " call_id=" + callId
                + " remote=" + intent.getStringExtra(EXTRA_REMOTE_ADDRESS));
        // Remote signals act only on the call with the same id; signals for an ended or other call
        // are dropped.
        boolean current = call != null && call.id == callId;
        // A second outgoing call while one is in progress is ignored.
        if (ACTION_OUTGOING_CALL.equals(action) && call == null) {
            startOutgoingCall(intent);
        } else if (ACTION_INCOMING_CALL.equals(action)) {
            handleIncomingCall(intent, callId);
        } else if (ACTION_ANSWER_CALL.equals(action) && call != null && call.incoming && call.peerConnection == null) {
            answerCall();
        } else if (ACTION_DENY_CALL.equals(action) && call != null && call.incoming && call.peerConnection == null) {
            sendSignal("calhup");
            endCall(null);
        } else if (ACTION_LOCAL_HANGUP.equals(action) && call != null) {
            sendSignal("calhup");
            endCall(null);
        } else if (ACTION_RESPONSE_MESSAGE.equals(action) && current && !call.incoming) {
            handler.removeCallbacks(callTimeout);
            setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER,
                    intent.getStringExtra(EXTRA_REMOTE_DESCRIPTION)));
        } else if (ACTION_ICE_MESSAGE.equals(action) && current) {
            // Argument order is sdpMid, line index, sdp; a missing line index reads as 0.
            addRemoteCandidate(new IceCandidate(intent.getStringExtra(EXTRA_ICE_SDP_MID),
                    intent.getIntExtra(EXTRA_ICE_SDP_LINE_INDEX, 0), intent.getStringExtra(EXTRA_ICE_SDP)));
        } else if (ACTION_REMOTE_HANGUP.equals(action) && current) {
            endCall(null);
        } else if (ACTION_REMOTE_BUSY.equals(action) && current) {
            endCall(CallEvent.State.CALL_BUSY);
        }
        if (call == null) {
            // With startId, the stop is skipped if a later start command is already pending.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void startOutgoingCall(Intent intent) {
        final Call outgoing = new Call(System.currentTimeMillis(), intent.getStringExtra(EXTRA_REMOTE_ADDRESS),
                intent.getStringExtra(EXTRA_REMOTE_NAME), intent.getBooleanExtra(EXTRA_CALL_TYPE, false), false);
        // Set before startForeground because buildCallNotification reads it.
        call = outgoing;
        startForeground(NOTIFICATION_ID, buildCallNotification());
        postState(CallEvent.State.CALL_OUTGOING);
        if (!isXmppConnected()) {
            // No media exists yet, so releaseMedia frees nothing; a log row is still written as
            // outgoing.
            endCall(CallEvent.State.NETWORK_FAILURE);
            return;
        }
        startMedia();
        // The callback uses the captured outgoing call, not the field; SdpAdapter skips it once
        // another call is current.
        call.peerConnection.createOffer(new SdpAdapter(outgoing) {
            @Override
            void onCreated(SessionDescription offer) {
                JSONObject content = new JSONObject();
                try {
                    // The video flag travels as the text "true" or "false".
                    content.put("type", String.valueOf(outgoing.video));
                    content.put("message", offer.description);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // If the offer cannot be sent, the call ends and the offer is never set locally.
                if (!XmppConnectionManager.getInstance().sendCallOffer(outgoing.remoteAddress, content.toString(),
                        String.valueOf(outgoing.id))) {
                    endCall(CallEvent.State.NETWORK_FAILURE);
                    return;
                }
                // Set after sending, so ICE gathering, which starts here, sends its candidates
                // after the offer.
                outgoing.peerConnection.setLocalDescription(new SdpAdapter(outgoing), offer);
            }
        }, new MediaConstraints());
        // Armed at once, without waiting for the offer to go out.
        handler.postDelayed(callTimeout, CALL_TIMEOUT_MILLIS);
    }

    /** An offer rings, unless a call is already in progress: then the caller hears busy. */
    private void handleIncomingCall(Intent intent, long callId) {
        if (call == null) {
            call = new Call(callId, intent.getStringExtra(EXTRA_REMOTE_ADDRESS), intent.getStringExtra(EXTRA_REMOTE_NAME),
                    intent.getBooleanExtra(EXTRA_CALL_TYPE, false), true);
            // Media starts only on answer; the offer waits here until then.
            call.offer = intent.getStringExtra(EXTRA_REMOTE_DESCRIPTION);
            // Started with startForegroundService on API 26+, which requires a startForeground call.
            startForeground(NOTIFICATION_ID, buildCallNotification());
            postState(CallEvent.State.CALL_INCOMING);
            // Rings until answerCall or endCall stops it.
            startService(new Intent(this, RingtoneService.class));
            Intent screen = new Intent(this, WebRtcCallActivity.class);
            screen.putExtra(EXTRA_SCREEN_REMOTE_JID, call.remoteAddress);
            screen.putExtra(EXTRA_SCREEN_USERNAME, call.remoteName != null ? call.remoteName
                    : IdFormatter.formatIdentifier(call.remoteAddress));
            screen.putExtra(EXTRA_CALL_TYPE, call.video);
            // Needed to start an activity from a service context.
            screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(screen);
        } else {
            // Every offer came by startForegroundService, so even one answered busy has to call
            // startForeground.
            startForeground(NOTIFICATION_ID, buildCallNotification());
            // The same id is the ringing call's offer again and is ignored; another id gets
            // "calbsy" under its own id so the caller can match it.
            if (call.id != callId) {
                XmppConnectionManager.getInstance().sendSignalingMessage(intent.getStringExtra(EXTRA_REMOTE_ADDRESS),
                        "calbsy", callId);
            }
        }
    }

    private void answerCall() {
        final Call incoming = call;
        stopService(new Intent(this, RingtoneService.class));
        startMedia();
        // The offer is applied before createAnswer is issued; an answer needs the remote offer.
        setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, incoming.offer));
        incoming.peerConnection.createAnswer(new SdpAdapter(incoming) {
            @Override
            void onCreated(SessionDescription answer) {
                // The answer goes as bare SDP text, unlike the offer's JSON.
                if (!XmppConnectionManager.getInstance().sendCallAnswer(incoming.remoteAddress, answer.description,
                        String.valueOf(incoming.id))) {
                    endCall(CallEvent.State.NETWORK_FAILURE);
                    return;
                }
                incoming.peerConnection.setLocalDescription(new SdpAdapter(incoming), answer);
            }
        }, new MediaConstraints());
    }

    /** The remote candidates that came before the remote description are added once it is set. */
    private void setRemoteDescription(SessionDescription description) {
        // Captured so the callback finishes the same call even if the field changes.
        final Call current = call;
        current.peerConnection.setRemoteDescription(new SdpAdapter(current) {
            @Override
            void onSet() {
                // Set only on success, so candidates arriving until then keep queuing.
                current.remoteDescriptionSet = true;
                for (IceCandidate candidate : current.pendingCandidates) {
                    current.peerConnection.addIceCandidate(candidate);
                }
                current.pendingCandidates.clear();
            }
        }, description);
    }

    private void addRemoteCandidate(IceCandidate candidate) {
        if (call.remoteDescriptionSet) {
            call.peerConnection.addIceCandidate(candidate);
        } else {
            call.pendingCandidates.add(candidate);
        }
    }

    private void sendLocalCandidate(IceCandidate candidate) {
        try {
            JSONObject update = new JSONObject();
            // Each candidate goes alone in a one-element "icupdatemessage" array, tagged with the
            // call id.
            update.put("id", call.id);
            update.put("sdp", candidate.sdp);
            update.put("sdpMid", candidate.sdpMid);
            update.put("sdpMLineIndex", candidate.sdpMLineIndex);
            JSONObject content = new JSONObject().put("icupdatemessage", new JSONArray().put(update));
            XmppConnectionManager.getInstance().sendIceCandidate(call.remoteAddress, content.toString(),
                    String.valueOf(call.id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "calhup" or "calbsy" to the other party of the current call. */
    private void sendSignal(String signal) {
        // Offline, the signal is dropped; the caller still ends the call locally.
        if (isXmppConnected()) {
            XmppConnectionManager.getInstance().sendSignalingMessage(call.remoteAddress, signal, call.id);
        }
    }

    private boolean isXmppConnected() {
        // The connection is asked only when a manager instance exists.
        return !XmppConnectionManager.isInstanceNull() && XmppConnectionManager.getInstance().checkConnection();
    }

    /** The audio track (and the front camera's video track) of the current call on a new PeerConnection. */
    private void startMedia() {
        Call current = call;
        // One EglBase per call, shared by the encoder, decoder and capture helper; released last
        // in releaseMedia.
        current.eglBase = EglBase.create();
        current.factory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(current.eglBase.getEglBaseContext(), true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(current.eglBase.getEglBaseContext()))
                .createPeerConnectionFactory();
        // No STUN or TURN server: host candidates only.
        current.peerConnection = current.factory.createPeerConnection(
                new PeerConnection.RTCConfiguration(new ArrayList<PeerConnection.IceServer>()), new CallObserver(current));
        // Audio and video share one stream id, so the remote side can group them as one stream.
        List<String> streamIds = Collections.singletonList("stream0");
        current.audioSource = current.factory.createAudioSource(new MediaConstraints());
        current.peerConnection.addTrack(current.factory.createAudioTrack("audio0", current.audioSource), streamIds);
        if (current.video) {
            Camera1Enumerator enumerator = new Camera1Enumerator(false);
            // Defaults to the first camera; the loop switches to a front-facing one, the last
            // listed if there are several.
            String camera = enumerator.getDeviceNames()[0];
            for (String name : enumerator.getDeviceNames()) {
                if (enumerator.isFrontFacing(name)) {
                    camera = name;
                }
            }
            current.capturer = enumerator.createCapturer(camera, null);
            current.videoSource = current.factory.createVideoSource(false);
            current.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", current.eglBase.getEglBaseContext());
            current.capturer.initialize(current.surfaceTextureHelper, this, current.videoSource.getCapturerObserver());
            // Requests 640 by 480 at 30 frames per second.
            current.capturer.startCapture(640, 480, 30);
            current.localVideoTrack = current.factory.createVideoTrack("video0", current.videoSource);
            current.peerConnection.addTrack(current.localVideoTrack, streamIds);
        }
    }

    private void releaseMedia(Call ended) {
        if (ended.capturer != null) {
            try {
                // Blocks until capture stops; an interrupt is restored for the caller.
                ended.capturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ended.capturer.dispose();
            ended.surfaceTextureHelper.dispose();
        }
        // No PeerConnection means startMedia never ran, so there is nothing more to free.
        if (ended.peerConnection != null) {
            // The connection goes first and the EGL context last, since the others use it.
            ended.peerConnection.dispose();
            if (ended.videoSource != null) {
                ended.videoSource.dispose();
            }
            ended.audioSource.dispose();
            ended.factory.dispose();
            ended.eglBase.release();
        }
    }

    /**
     * Ends the current call: the ringtone and the media stop, the call log gets its row (answered
     * or missed for an incoming call, outgoing otherwise), the reason (if any) and then
     * CALL_DISCONNECTED are posted, and the service stops.
     */
    private void endCall(CallEvent.State reason) {
        Call ended = call;
        // Cleared first: engine results still queued for this call see call != owner and are
        // dropped.
        call = null;
        handler.removeCallbacks(callTimeout);
        stopService(new Intent(this, RingtoneService.class));
        releaseMedia(ended);

        ContentValues values = new ContentValues();
        values.put("callnumber", IdFormatter.formatIdentifier(ended.remoteAddress));
        values.put("time", AppUtils.formatDateTime(new Date(ended.startTime)));
        // An outgoing call is logged as outgoing whether answered or not; an incoming one is
        // answered only if ICE ever connected.
        values.put("incoming", !ended.incoming ? LOG_OUTGOING : ended.connectedTime > 0 ? LOG_ANSWERED : LOG_MISSED);
        values.put("calltype", ended.video ? "video" : "audio");
        // Counted from the connection, not the start; 0 when never connected.
        values.put("callduration", AppUtils.formatDuration(ended.connectedTime > 0
                ? System.currentTimeMillis() - ended.connectedTime : 0));
        getContentResolver().insert(MyContentProviders.callRecordUri, values);

        if (reason != null) {
            // The reason goes first so the sticky event left is CALL_DISCONNECTED, which late
            // subscribers then see.
            EventBus.getDefault().postSticky(new CallEvent(reason));
        }
        EventBus.getDefault().postSticky(new CallEvent(CallEvent.State.CALL_DISCONNECTED));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the call notification too.
            stopForeground(true);
        }
        // Without startId this stops the service even if other start commands are pending.
        stopSelf();
    }

    private void postState(CallEvent.State state) {
        // Kept on the call so getCall() and the event agree.
        call.state = state;
        EventBus.getDefault().postSticky(new CallEvent(state));
    }

    /** Runs the engine's results on the main thread, for the call they belong to while it is current. */
    private class SdpAdapter implements SdpObserver {
        private final Call owner;

        SdpAdapter(Call owner) {
            this.owner = owner;
        }

        void onCreated(SessionDescription description) {
        }

        void onSet() {
        }

        @Override
        public void onCreateSuccess(final SessionDescription description) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results for an ended or replaced call are dropped.
                    if (call == owner) {
                        onCreated(description);
                    }
                }
            });
        }

        @Override
        public void onSetSuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (call == owner) {
                        onSet();
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Failures are only logged; the call goes on until a timeout, hang-up or ICE failure
            // ends it.
            Log.e(TAG, "create description failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.e(TAG, "set description failed: " + error);
        }
    }

    /** The PeerConnection's events, run on the main thread while their call is current. */
    private class CallObserver implements PeerConnection.Observer {
        private final Call owner;

        CallObserver(Call owner) {
            this.owner = owner;
        }

        private void run(final Runnable event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (call == owner) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            run(new Runnable() {
                @Override
                public void run() {
                    sendLocalCandidate(candidate);
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState state) {
            run(new Runnable() {
                @Override
                public void run() {
                    // Only the first CONNECTED counts; a reconnect after a drop neither resets the
                    // duration nor posts again.
                    if (state == PeerConnection.IceConnectionState.CONNECTED && owner.connectedTime == 0) {
                        owner.connectedTime = System.currentTimeMillis();
                        postState(CallEvent.State.CALL_CONNECTED);
                    } else if (state == PeerConnection.IceConnectionState.FAILED) {
                        sendSignal("calhup");
                        endCall(null);
                    }
                }
            });
        }

        @Override
        public void onTrack(RtpTransceiver transceiver) {
            // Read on the engine's thread; stored on the main thread, where the screen reads it.
            final MediaStreamTrack track = transceiver.getReceiver().track();
            if (track instanceof VideoTrack) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        owner.remoteVideoTrack = (VideoTrack) track;
                    }
                });
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel channel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    private android.app.Notification buildCallNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel id again keeps the user's settings for it, so this can
            // run for every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Calls",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        String name = call.remoteName;
        // The name can be null; the bare JID stands in.
        if (name == null) {
            name = call.remoteAddress;
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_audio_call)
                .setContentTitle(call.incoming ? "Incoming call" : "Outgoing call")
                .setContentText(name)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
