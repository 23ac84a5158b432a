package com.brideto.brideto.Webrtc.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brideto.brideto.R;
import com.brideto.brideto.Services.XmppSessionService;

/**
 * Helper started by XmppSessionService.onCreate: puts the running XmppSessionService into the
 * foreground with the session notification, does the same for itself with the same id, then
 * leaves the foreground and stops, so the XMPP service stays in the foreground.
 */
public class ForgroundEnablingServices extends Service {

    private static final String TAG = ForgroundEnablingServices.class.getSimpleName();
    /** Notification id shared by XmppSessionService and this helper. */
    private static final int NOTIFICATION_ID = 1011;
    /** Channel of the session notification (Android O and later). */
    private static final String CHANNEL_ID = "xmpp_session";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XmppSessionService sessionService = XmppSessionService.instance;
        // Null when the session service is not running; the helper then only stops.
        if (sessionService != null) {
            // The order matters. The session service takes the notification first, then the helper
            // takes the same id and leaves the foreground; the session service is never stopped
            // here.
            startForeground(sessionService);
            startForeground(this);
            stopForeground(true);
        } else {
            Log.e(TAG, "XmppSessionService is not running");
        }
        // Stops in both branches. START_NOT_STICKY keeps the system from recreating the helper
        // after a kill.
        stopSelf();
        return START_NOT_STICKY;
    }

    private void startForeground(Service service) {
        service.startForeground(NOTIFICATION_ID, buildNotification(service, R.string.xmpp_service_notification_text));
    }

    /**
     * A quiet ongoing notification on the session channel, which is created first on Android O
     * and later.
     */
    public static Notification buildNotification(Context context, int textRes) {
        // Channels exist only from Android O. Creating a channel that already exists is allowed,
        // so every call may do it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.xmpp_service_channel_name), NotificationManager.IMPORTANCE_MIN);
            manager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textRes))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
