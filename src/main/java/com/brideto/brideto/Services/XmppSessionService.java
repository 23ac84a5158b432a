/*
 * Keeps the XMPP connection alive as a started service. Each start command sets the running flag
 * and calls XmppConnectionManager.getInstance on a new thread, and START_STICKY asks the system to
 * recreate the service after it is killed. onCreate publishes the static instance and starts
 * ForgroundEnablingServices; onDestroy clears both static fields. When the app's task is removed,
 * the service restarts itself at once and again through a one-shot alarm.
 */
package com.brideto.brideto.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brideto.brideto.Webrtc.Service.ForgroundEnablingServices;

import app.prefs.AppPreferences;
import app.chat2.XmppConnectionManager;

import java.util.Timer;

public class XmppSessionService extends Service {
    /**
     * Set by onStartCommand and cleared by onDestroy; it is static so isRunning can be read
     * without an instance.
     */
    private static boolean running;
    /**
     * Holds the live service between onCreate and onDestroy, otherwise null.
     */
    public static XmppSessionService instance;
    public static final String TAG = XmppSessionService.class.getSimpleName();


    public XmppSessionService(){
        super();

        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.d(TAG, "Uncaught exception start!");
                ex.printStackTrace();
                Intent intent = new Intent(getApplicationContext(),XmppSessionService.class );
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1001, intent, PendingIntent.FLAG_ONE_SHOT );

                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE );
                alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, pendingIntent );
                System.exit(2);
            }
        };
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"oncreate");
        instance = this;
        Log.e(TAG,"value of instance"+instance);
        // startService returns null when the component cannot be found, so a missing
        // ForgroundEnablingServices makes onCreate throw.
        if (startService(new Intent(this, ForgroundEnablingServices.class)) == null)
            throw new RuntimeException("Couldn't find " + ForgroundEnablingServices.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        instance = null;
        running = false;
        Log.e(TAG," on Destroy ");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command spawns a new thread that calls getInstance, so repeated starts must
        // be harmless on that side. The Timer is unused.
        running = true;
        Context context = getApplicationContext();
        Timer timer = new Timer();
        Log.e(TAG," Xmpp session service  onStartCommand");
        new Thread(new Runnable() {
            @Override
            public void run() {
                    XmppConnectionManager.getInstance();
            }
        }).start();
        // START_STICKY lets the system recreate the service after killing it, calling
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e(TAG,"task removed ");
        Log.e(TAG,"Connection Status on task removed"+ AppPreferences.getInstance().getConnectionStatus());
        startService(new Intent(getApplicationContext(), XmppSessionService.class));
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1001, new Intent(getApplicationContext(), XmppSessionService.class), PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The trigger time 1000 is measured on the elapsed-since-boot clock, so it is already in
        // the past and the alarm fires as soon as it is set. FLAG_ONE_SHOT with request code 1001
        // makes the PendingIntent usable once.
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, pendingIntent);
    }
}
