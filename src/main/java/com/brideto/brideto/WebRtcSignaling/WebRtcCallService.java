package com.brideto.brideto.WebRtcSignaling;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brideto.brideto.R;

/**
 * Call service. The chat layer and the call buttons hand it every call signal as an Intent: an
 * offer (CALL_INCOMING), the answer (RESPONSE_MESSAGE), ICE candidates (ICE_MESSAGE), the remote
 * side's busy and hang-up signals, and a call the user starts (CALL_OUTGOING).
 * Skeleton: it logs each signal and stops; the PeerConnection state machine comes later.
 */
public class WebRtcCallService extends Service {

    private static final String TAG = "WebRtcCallService";

    public static final String ACTION_INCOMING_CALL = "CALL_INCOMING";
    public static final String ACTION_RESPONSE_MESSAGE = "RESPONSE_MESSAGE";
    public static final String ACTION_ICE_MESSAGE = "ICE_MESSAGE";
    public static final String ACTION_REMOTE_BUSY = "REMOTE_BUSY";
    public static final String ACTION_REMOTE_HANGUP = "REMOTE_HANGUP";
    public static final String ACTION_OUTGOING_CALL = "CALL_OUTGOING";

    /** long: stanza id of the signalling message. */
    public static final String EXTRA_CALL_ID = "call_id";
    /** String: bare JID of the other party. */
    public static final String EXTRA_REMOTE_ADDRESS = "remote_address";
    /** String: SDP of the offer or answer. */
    public static final String EXTRA_REMOTE_DESCRIPTION = "remote_description";
    /** long: when the offer arrived, in milliseconds. */
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_ICE_SDP = "ice_sdp";
    public static final String EXTRA_ICE_SDP_MID = "ice_sdp_mid";
    /** int: m-line index of the ICE candidate. */
    public static final String EXTRA_ICE_SDP_LINE_INDEX = "ice_sdp_line_index";
    /** boolean: true for a video call. */
    public static final String EXTRA_CALL_TYPE = "call_type";
    public static final String EXTRA_REMOTE_NAME = "remote_name";
    public static final String EXTRA_REMOTE_PIC = "remote_pic";

    private static final String CHANNEL_ID = "calls";
    private static final int NOTIFICATION_ID = 4301;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        // An offer is started with startForegroundService on API 26+, which requires a
        // startForeground call even when the service stops at once.
        if (ACTION_INCOMING_CALL.equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, buildCallNotification(intent));
        }
        Log.i(TAG, "call signal " + action + " call_id=" + intent.getLongExtra(EXTRA_CALL_ID, -1)
                + " remote=" + intent.getStringExtra(EXTRA_REMOTE_ADDRESS)
                + " video=" + intent.getBooleanExtra(EXTRA_CALL_TYPE, false));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private android.app.Notification buildCallNotification(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Calls",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        String name = intent.getStringExtra(EXTRA_REMOTE_NAME);
        if (name == null) {
            name = intent.getStringExtra(EXTRA_REMOTE_ADDRESS);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_audio_call)
                .setContentTitle("Incoming call")
                .setContentText(name)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
