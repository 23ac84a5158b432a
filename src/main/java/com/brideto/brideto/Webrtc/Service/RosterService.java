package com.brideto.brideto.Webrtc.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brideto.brideto.R;

/**
 * Contact sync service started by MainMenuActivity (with startForegroundService on Android O and
 * later). Skeleton for now: it enters the foreground as required and stops; syncing the phone
 * contacts with the roster comes later.
 */
public class RosterService extends Service {

    public static final String TAG = RosterService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1012;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startForeground(NOTIFICATION_ID,
                    ForgroundEnablingServices.buildNotification(this, R.string.roster_sync_notification_text));
        } catch (RuntimeException e) {
            Log.e(TAG, "startForeground failed: " + e.getMessage());
        }
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
