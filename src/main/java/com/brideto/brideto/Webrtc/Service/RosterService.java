package com.brideto.brideto.Webrtc.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brideto.brideto.R;

/**
 * Contact sync service started by MainMenuActivity (with startForegroundService on Android O and
 * later). Skeleton for now: it enters the foreground as required and stops; syncing the phone
 * contacts with the roster comes later.
 */
public class RosterService extends Service {

    private static final int NOTIFICATION_ID = 1012;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID,
                ForgroundEnablingServices.buildNotification(this, R.string.roster_sync_notification_text));
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
