/*
 * Posts a notification for an event from a roster contact. showNotification looks up the sender's
 * JID in the roster content provider, and only when a row exists does it build a high-priority
 * notification. The notification is titled with the contact's name, and tapping it broadcasts to
 * MissCallReceiver. On Android O and later a channel is created before each post. Every
 * notification uses the same id, so a new one replaces the previous one. When the app is in the
 * foreground, a timer cancels that id six seconds later.
 */
package com.brideto.brideto.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;

import app.constants.AppConstants;
import app.model.RosterContact;

public class NotificationHelper {

    /**
     * One fixed id for every post and for the delayed cancel, which removes whichever notification
     * holds the id at that moment.
     */
    public static int notificationId = 500;

    public static void showNotification(String title, String from) {
        // Extra value 10 is the one MissCallReceiver checks before opening the main menu.
        Intent intent = new Intent(HeyPickupApplication.getInstance(), MissCallReceiver.class).putExtra("missedcallhelp", 10);
        // With the fixed request code 10 and FLAG_UPDATE_CURRENT, repeated calls reuse one
        // PendingIntent and refresh its extras instead of creating new ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(HeyPickupApplication.getInstance(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) HeyPickupApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null below Android O, where NotificationCompat ignores the channel id.
        String channelId = createChannel(HeyPickupApplication.getInstance());
        Cursor cursor = null;
        // A failed query is logged and leaves cursor null, which skips posting below.
        try {
            cursor = queryContact(from);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Nothing is posted when the JID has no roster row.
            if (cursor != null && cursor.moveToFirst()) {
                Bitmap icon1 = BitmapFactory.decodeResource(HeyPickupApplication.getInstance().getResources(),
                        R.mipmap.ic_launcher);

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(HeyPickupApplication.getInstance(), channelId)
                                .setLargeIcon(icon1)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentText(title)
                                .setContentTitle(cursor.getString(cursor.getColumnIndex("name")))
                                .setAutoCancel(true)
                                .setColor(Color.WHITE)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(pendingIntent)
                                .setSound(defaultSound);
                // When AppConstants.inBackground is false the notification is removed after a delay;
                // when it is true it stays until tapped.
                if (!AppConstants.inBackground) {
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    // Only the foreground branch schedules the removal after 6000 ms.
                    cancelAfterDelay(notificationManager);
                } else if (AppConstants.inBackground) {
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postNotification(String body, String from) {

        // Passes body as showNotification's title argument, so it appears as the content text.
        showNotification(body, from);

    }

    public static Cursor queryContact(String jbr_id) {

        // Selects roster rows whose jabber_id equals the given id through a bound argument and
        // returns the open cursor to the caller.
        Cursor cur1 = HeyPickupApplication.getInstance().getContentResolver().query(MyContentProviders.rosterUri, RosterContact.COLUMNS, "jabber_id= ?", new String[]{jbr_id}, null);
        return cur1;
    }


    /**
     * Registers channel "Channel_id" with default importance and vibration, then returns its id.
     * Calling it on every post is harmless, because re-creating an existing channel only updates
     * its name and description.
     */
    public static String createChannel(Context mcontext) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = "Channel_id";
            String channelName = "Application_name";
            // Initializing Notification Manager
            NotificationManager notificationManager = (NotificationManager)
                    mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Default importance for the channel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Initializing NotificationChannel with the help of channel ID and its name along with its importance
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, importance);
            // Assigning the description for the notification channel
            notificationChannel.setDescription("Application_name Alert");

            // Enable vibration for notifications on this channel.
            notificationChannel.enableVibration(true);
            // Finally, creating channel with its assigned properties
            notificationManager.createNotificationChannel(notificationChannel);
            return notificationChannelId;
        }
        // Channels do not exist below Android O, so there is no id to return.
        return null;
    }


    // Used to cancel the notification after a delay.
    public static void cancelAfterDelay(NotificationManager notificationManager) {
        // Each call starts a new java.util.Timer background thread that fires once after 6000 ms.
        new java.util.Timer().schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Cancels by id, not by a specific notification instance.
                            notificationManager.cancel(notificationId);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                },
                6000  // Delay time
        );
    }
}
