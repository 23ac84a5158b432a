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

    private static final String ACTION_INCOMING_CALL = "CALL_INCOMING";

    /** long: stanza id of the signalling message. */
    private static final String EXTRA_CALL_ID = "call_id";
    /** String: bare JID of the other party. */
    private static final String EXTRA_REMOTE_ADDRESS = "remote_address";
    /** boolean: true for a video call. */
    private static final String EXTRA_CALL_TYPE = "call_type";
    private static final String EXTRA_REMOTE_NAME = "remote_name";

    private static final String CHANNEL_ID = "calls";
    private static final int NOTIFICATION_ID = 4301;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
