/*
 * Plays the device's default ringtone while the service runs: onStartCommand starts it and
 * onDestroy stops it, so stopping the service ends the sound. START_NOT_STICKY keeps the system
 * from restarting the service after killing it.
 */
package com.brideto.brideto.Muc.Services;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

public class RingtoneService extends Service {

    private Ringtone ringtone;
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        ringtone.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        ringtone.play();

        return START_NOT_STICKY;
    }
}
