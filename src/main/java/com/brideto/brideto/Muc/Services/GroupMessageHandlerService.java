package com.brideto.brideto.Muc.Services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;

import app.chat2.XmppConnectionManager;
import app.constants.PrefixUtils;
import app.prefs.AppPreferences;
import app.gallery.util.AppUtils;
import app.gallery.util.FileNameFactory;

import java.io.File;
import java.util.Date;

/**
 * the service responsible for inserting the incoming group messages sent by other participants
 *
 *
 */
public class GroupMessageHandlerService extends IntentService {
    DownloadManager downloadManager;

    public final static String logTag = GroupMessageHandlerService.class.getSimpleName();


    public GroupMessageHandlerService() {
        super("GroupMessageHandlerService");
    }


    /**
     *
     * @param message - message to be inserted to the DB
     * @param groupId- groupId from which the message to be inserted
     * @param from - from where the message has arrived
     * @param stanzaId - stanza Id from the received message packet
     */
    private void receiveMessage(String message,String groupId, String from,String stanzaId) {


        String myId = AppPreferences.getInstance().getString("phone");

        // Messages whose sender matches the stored phone preference are dropped, so the user's own
        // echoes from the room are not stored twice; a null sender throws here.
        if (!from.equalsIgnoreCase(myId)) {

            storeMessage(message,from,groupId,null,stanzaId);
        }
    }

    /**
     * Entry point for callers outside the service: wraps the message fields in an intent using the
     * application context, so it can be called without a service instance.
     */
    public static void sendIncomingMessageIntent(String body, String groupId, String from,String stanzaId) {

        Context context= HeyPickupApplication.getInstance();

        final Intent incomingGroupMessageIntent = new Intent(context, GroupMessageHandlerService.class);

        incomingGroupMessageIntent.setAction("com.brideto.brideto.MucManager.action.incomingMessage");

        incomingGroupMessageIntent.putExtra("com.brideto.brideto.MucManager.extra.PARAM1", body);

        incomingGroupMessageIntent.putExtra("com.brideto.brideto.MucManager.extra.PARAM2", groupId);

        incomingGroupMessageIntent.putExtra("com.brideto.brideto.MucManager.extra.sendernickname", from);

        incomingGroupMessageIntent.putExtra("com.brideto.brideto.MucManager.extra.stanza_id", stanzaId);

        context.startService(incomingGroupMessageIntent);

    }



    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Log.e(logTag,"on Handle group Message  Service!"
            );
            if ("com.brideto.brideto.MucManager.action.incomingMessage".equals(action)) {
                final String message = intent.getStringExtra("com.brideto.brideto.MucManager.extra.PARAM1");
                final String groupId = intent.getStringExtra("com.brideto.brideto.MucManager.extra.PARAM2");
                final String from = intent.getStringExtra("com.brideto.brideto.MucManager.extra.sendernickname");
                final String stanzaId = intent.getStringExtra("com.brideto.brideto.MucManager.extra.stanza_id");
                // Intents without a body are ignored; groupId, sender and stanza id may still be
                // null.
                if (message !=null){

                    receiveMessage(message,groupId,from,stanzaId);
                }
            } else if ("com.brideto.brideto.MucManager.action.BAZ".equals(action)) {
                final String message = intent.getStringExtra("com.brideto.brideto.MucManager.extra.PARAM1");
                final String groupId = intent.getStringExtra("com.brideto.brideto.MucManager.extra.PARAM2");
                final String from = intent.getStringExtra("com.brideto.brideto.MucManager.extra.sendernickname");
                // The delay is read from the sender nickname key, the same key used for the string
                // sender above.
                final Long delayTime = intent.getLongExtra("com.brideto.brideto.MucManager.extra.sendernickname",0);
                final String stanzaId = intent.getStringExtra("com.brideto.brideto.MucManager.extra.stanza_id");
                if (message !=null){

                    receiveDelayedMessage(message,groupId,from,delayTime,stanzaId);
                }
            }
        }
    }

    /**
     * This stores the message to the provider
     * @param message - message to be inserted to the DB
     * @param from - from where the message has arrived
     * @param groupId - groupId from which the message to be inserted
     * @param delayTime  - delay time, i.e if the delay is there
     * @param stanzaId - stanza Id from the received message packet
     */
    public void storeMessage(String message,String from, String groupId,Long delayTime,String stanzaId) {
        // The bare sender is turned into a JID on the XMPP domain before storing, so
        // sender_nickname holds a full address, not the phone number.
        from = from + "@" + XmppConnectionManager.DOMAIN;

        String result[] = null;


        ContentValues contentValues = new ContentValues();

        // Prefix checks are exclusive and run in this order; a message matching none is stored
        // with no message or mimetype column.
        if (PrefixUtils.isText(message)) {

            contentValues.put("message", PrefixUtils.stripPrefix(message));
            contentValues.put("mimetype", "message");
            // A notification is shown only for text messages, with the body still carrying its
            // prefix.
            showNotification(message, "message");

            Log.e(logTag, "Text Message");
        } else if (PrefixUtils.isImage(message)) {
            message = PrefixUtils.stripPrefix(message);
            // The stripped body plus ".JPEG" is handed to DownloadManager as the URL; result[1] is
            // the local path the file will be written to, stored before the download finishes.
            result = downloadMedia(message + ".JPEG");
            contentValues.put("media_url", result[1]);
            contentValues.put("mimetype", "image");
            contentValues.put("media_name", "");

            Log.e(logTag, "Image message");
        } else if (PrefixUtils.isVideo(message)) {

            // Video messages enqueue a download of the stripped body, their URL.
            result = downloadMedia(PrefixUtils.stripPrefix(message));
            contentValues.put("media_url", result[1]);
            contentValues.put("mimetype", "video");

            Log.e(logTag, "Video Message");
        } else if (PrefixUtils.isAudio(message)) {

            contentValues.put("media_url", PrefixUtils.stripPrefix(message));
            contentValues.put("mimetype", "audio");

            Log.e(logTag, "Audio Message");
        } else if (PrefixUtils.isLocation(message)) {
            Log.e(logTag, "Location Message");
            contentValues.put("media_url", "");
            contentValues.put("message", PrefixUtils.stripPrefix(message));
            contentValues.put("mimetype", "location");

        }
        contentValues.put("sender_nickname", from);
        contentValues.put("group_id", groupId);
        contentValues.put("stanza_id", stanzaId);


        // A message without a delay carries its arrival time, a delayed one the time of its
        // delay.
        if (delayTime == null) {

            String time = AppUtils.getCurrentTime();
            String date = AppUtils.getCurrentDate();

            contentValues.put("time_stamp", time);
            contentValues.put("date_stamp", date);
        } else {

            String delayedTime = AppUtils.formatActiveStatus(delayTime);

            Log.e(logTag,"delay::"+delayedTime);

            String time = AppUtils.formatTime(new Date(delayTime));
            String actualDate = AppUtils.formatDate(new Date(delayTime));

            contentValues.put("time_stamp", time);
            contentValues.put("date_stamp", actualDate);
        }


        getContentResolver().insert(MyContentProviders.groupConversationUri,contentValues);
    }

    /**
     * Receive Delayed Message Handler
     * @param message - message to be inserted to the DB
     * @param from - from where the message has arrived
     * @param groupId - groupId from which the message to be inserted
     * @param delayTime  - delay time, i.e if the delay is there
     * @param stanzaId - stanza Id from the received message packet
     */
    private void receiveDelayedMessage(String message, String groupId, String from,Long delayTime, String stanzaId) {


        String myId = AppPreferences.getInstance().getString("phone");

        if (!from.equalsIgnoreCase(myId)) {

            storeMessage(message,from,groupId,delayTime,stanzaId);
        }
    }

    /**
     * Shows notification in mobile screen
     * @param body - message to be popped up
     * @param type - type of message
     */
    public void showNotification(String body,String type) {
        // The builder setters are called in a fixed order: icon, title, body text, then default
        // notification sound.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

            mBuilder.setSmallIcon(R.drawable.logo);
            mBuilder.setContentTitle("HeyPickup");
            mBuilder.setContentText(body);

            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

// Gets an instance of the NotificationManager service
            NotificationManager notifyMgr =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Builds the notification and issues it.
            notifyMgr.notify(1, mBuilder.build());
    }

    /**
     * downloads the media for the give url
     * @param url - media url
     * @return - downloadId 0- download Id, 1 - dataLocation on file system
     */
    private String[] downloadMedia(String url){

        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

        Uri Download_Uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        request.setTitle("Data Download");

        request.setDescription("Android Data download using DownloadManager.");

        // The file name joins a generated image name with a random token so that repeated
        // downloads do not overwrite each other.
        String imageName = FileNameFactory.createImageFileName() + AppUtils.generateRandomToken() +".JPEG";

        String dataLocation = Environment.getExternalStorageDirectory() + File.separator + "heypickup/media/heypickup images" +File.separator +imageName;

        // The directory passed here must match the one used to build dataLocation, or the stored
        // path will not point to the downloaded file.
        request.setDestinationInExternalPublicDir("heypickup/media/heypickup images", imageName);

       long downloadId = downloadManager.enqueue(request);

        // Index 0 is the download id as a string, index 1 the absolute destination path.
        String [] result = {downloadId+"",dataLocation};

        return result;
    }



}
