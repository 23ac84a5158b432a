/*
 * Receives XMPP stanzas through Smack's StanzaListener callback and turns each one into local
 * state. Presence updates roster rows, chat states and read receipts update conversation delivery
 * status, and pings are answered. One-to-one message bodies are classified by prefix through
 * PrefixUtils: call signalling goes as intents to WebRtcCallService, text-like kinds become
 * conversation rows, media is queued with DownloadManager or stored undownloaded, and statuses go
 * to their own table. Group chat bodies are handed to a group message service. The static
 * notification lists and counter are shared by every instance; showMessageNotification reads and
 * grows them, and clearNotificationsLater later empties the list from a timer thread.
 */
package app.chat2;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import app.call.model.CallType;
import app.chat2.extension.ReadReceiptExtension;
import app.constants.AppConstants;
import app.constants.MessageStatus;
import app.constants.PrefixUtils;
import app.gallery.util.AppUtils;
import app.gallery.util.FileNameFactory;
import app.model.ListItem;
import app.model.RosterContact;
import app.prefs.AppPreferences;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;
import com.brideto.brideto.WebRtcSignaling.WebRtcCallService;
import com.brideto.brideto.Webrtc.Activity.CallStateHolder;
import com.brideto.brideto.notification.NotificationHelper;
import com.brideto.brideto.notification.NotificationReceiver;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.mam.element.MamElements;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state per stanza except the notification builder, remote views and download manager
 * fields, which each call overwrites; the static members below hold notification state for the
 * whole process.
 */
public class IncomingMessageHandler implements StanzaListener {
    public static final String TAG = "c";
    /**
     * One entry is appended for every message notification shown, so a sender with three unseen
     * messages appears three times; its size drives the launcher badge and the choice between one
     * styled notification and grouped ones, and clearNotificationsLater empties it.
     */
    public static ArrayList<ListItem> notificationList = new ArrayList<>();
    /**
     * Gets one entry the first time a sender is seen since notificationList was last emptied; the
     * grouped branch of showMessageNotification walks it to post one notification per sender. No
     * method of this class removes entries from it.
     */
    public static ArrayList<ListItem> pendingNotifications = new ArrayList<>();
    /**
     * Last notification id handed out; each new sender increments it before use, so the first
     * sender gets 201, and the final notify in showMessageNotification always uses whatever value
     * it holds at that moment.
     */
    public static int notificationId = 200;
    /**
     * Set to the index of the last matching notificationList entry in the grouped loop and reset
     * to 0 by clearNotificationsLater.
     */
    public static int notificationIndex = 0;

    /**
     * Both are rebuilt on every showMessageNotification call and only describe the notification
     * built during that call.
     */
    RemoteViews remoteViews;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Parses the offer payload as JSON with string fields type and message, then starts
     * WebRtcCallService with CALL_INCOMING carrying caller details, call kind, the stanza id as
     * call id and the remote session description. A payload that is not JSON or lacks either field
     * throws JSONException, which is logged, and no service is started.
     */
    private void handleCallOffer(final Message message, String body, final String from) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            String calltype = jsonObject.getString("type");
            String description = jsonObject.getString("message");
            Log.w(TAG, "handleCallOfferMessage...");

            // The service is addressed explicitly by class, so the action string only selects what
            // the service does.
            final Intent intent = new Intent(HeyPickupApplication.getInstance(), WebRtcCallService.class);
            intent.setAction("CALL_INCOMING");

            attachContactInfo(from, intent);

            putCallType(calltype, intent);

            // The stanza id must be a decimal number: Long.valueOf throws NumberFormatException
            // otherwise, and only JSONException is caught in this method.
            intent.putExtra("call_id", Long.valueOf(message.getStanzaId()));
            intent.putExtra("remote_address", from);
            intent.putExtra("remote_description", description);

            // Receipt time on this device, not the sender's send time.
            intent.putExtra("timestamp", System.currentTimeMillis());

            // From API 26 a service that may be started while the app is in the background has to
            // be started as a foreground service; older versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HeyPickupApplication.getInstance().startForegroundService(intent);
            } else {
                HeyPickupApplication.getInstance().startService(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unavailable presence stores its type name; any other presence stores the name of its
     * mode, such as away or dnd.
     */
    public String getPresenceState(Presence presence) {
        if (presence.getType().equals(Presence.Type.unavailable))
            return (presence.getType().toString());
        else return (presence.getMode().toString());
    }

    /**
     * Handles a one-to-one message from another user. It first registers an unknown sender in the
     * roster, then classifies the body by prefix. Call bodies are dispatched or recorded as
     * missed. Text, link, location and contact bodies become one conversation row at the end.
     * Media bodies are queued for download or stored as undownloaded rows, and status bodies go to
     * the statuses table. A message with no body only triggers the roster check.
     */
    public void handleIncomingMessage(final Message message) {
        // The bare JID, without resource, is used so roster and conversation lookups match rows
        // keyed by bare JID.
        final String from = message.getFrom().asEntityBareJidIfPossible().toString();
        Log.e(TAG, "" + message);
        String messageId = message.getStanzaId();
        if (from != null) {
            // The roster row is written on a pool thread, so it is not ordered with the rest of
            // this method; showMessageNotification posts nothing for a sender that still has no
            // roster row when it queries.
            if (isNewContact(from)) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        insertContact(from);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        if (message.getBody() != null) {
            String messageBody = message.getBody();
            Log.e(TAG, "manage message ========= " + messageBody);

            if (PrefixUtils.isCall(messageBody)) {

                Log.e(TAG, "Call Message Present");

                // A delay stamp means the call message was delivered late, so it is logged as a
                // missed call instead of starting signalling.
                if (isDelayed(message)) {
                    Log.e(TAG, "Delay Call Message");
                    // Only the offer's payload (after "cal" and "cof") parses with a "type": one row and one notice per call.
                    recordMissedCall(message, PrefixUtils.stripPrefix(PrefixUtils.stripPrefix(messageBody)));
                } else {
                    // One prefix is removed here and dispatchCallMessage removes the next, so each
                    // handler gets the body after both prefixes.
                    dispatchCallMessage(PrefixUtils.stripPrefix(messageBody), message, from);
                }

            } else {
                // Only the text, link, location and contact branches fill this, and it is inserted
                // after the chain; for the other branches it stays empty and is not inserted.
                ContentValues messageValues = new ContentValues();
                if (PrefixUtils.isText(messageBody)) {
                    Log.e(TAG, from);
                    // A payload that is not JSON is stored, like a JSON one without a "message", with no text.
                    JSONObject messageObject = new JSONObject();
                    try {
                        messageObject = new JSONObject(PrefixUtils.stripPrefix(messageBody));
                        // replyId, when present, links this row to the quoted message through
                        // reply_id; both casts assume string values and throw ClassCastException
                        // otherwise, which is not caught here.
                        if (messageObject.has("replyId")) {
                            String reply_id = (String) messageObject.get("replyId");
                            messageValues.put("reply_id", reply_id);
                        }
                        if (messageObject.has("message")) {
                            String message2 = (String) messageObject.get("message");
                            messageValues.put("message", message2);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    messageValues.put("mimetype", "message");
                    // If the payload had no message field, get throws JSONException here, so no
                    // tone or notification follows, though the row is still stored below.
                    try {
                        notifyIncomingMessage((String) messageObject.get("message"), "message", from);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "Text Message");
                } else if (PrefixUtils.isLink(messageBody)) {
                    // The stored text is the body after the prefix, while the notification
                    // receives the full body; showMessageNotification shows only the type name for
                    // kinds other than message.
                    messageValues.put("message", PrefixUtils.stripPrefix(messageBody));
                    messageValues.put("mimetype", "link");
                    notifyIncomingMessage(messageBody, "link", from);
                    Log.e(TAG, "Text Message");
                } else if (PrefixUtils.isImage(messageBody)) {
                    // Fields are comma separated and field 1 holds the URL with one extra
                    // character at each end, which the substring drops: a field xABCx becomes ABC.
                    // A body with no comma throws ArrayIndexOutOfBoundsException, and a comma
                    // inside the URL cuts it at that comma.
                    String[] list = splitBody(messageBody);
                    String mediaImageName;
                    Log.e(TAG, "image body" + messageBody);
                    String url = list[1];
                    url = url.substring(1, url.length() - 1);

                    // The local name comes from FileNameFactory, not from the URL; mediaPath names
                    // the same file DownloadManager writes, because
                    // setDestinationInExternalPublicDir resolves to external storage plus dir plus
                    // name.
                    mediaImageName = FileNameFactory.createImageFileName() + ".jpg";
                    String mediaPath = Environment.getExternalStorageDirectory()
                            + File.separator + "heypickup/media/heypickup images"
                            + File.separator + mediaImageName;

                    // API 23 and later need the storage runtime permissions. Without them, or when
                    // the user allows downloads only on Wi-Fi and Wi-Fi is not connected, the
                    // image is stored as an undownloaded conversation row with
                    // storage_permission_failed in thumb_image. Below API 23 the download is
                    // queued regardless of the Wi-Fi setting.
                    if (Build.VERSION.SDK_INT > 22) {
                        boolean isStoragePermission = hasStoragePermission();

                        if (isStoragePermission) {
                            boolean isDownloadOnWifi = isDownloadOnWifi();
                            if (isDownloadOnWifi == false) {
                                queueDownload(url, mediaPath, mediaImageName, from, "image", "heypickup/media/heypickup images", message.getStanzaId());
                            } else {
                                boolean isWatifi = isWifiConnected();
                                if (isWatifi) {
                                    queueDownload(url, mediaPath, mediaImageName, from, "image", "heypickup/media/heypickup images", message.getStanzaId());
                                } else {
                                    insertMediaRecord(url, from, mediaPath, "image", "heypickup/media/heypickup images", mediaImageName, message.getStanzaId(), "storage_permission_failed");
                                }
                            }
                        } else {
                            insertMediaRecord(url, from, mediaPath, "image", "heypickup/media/heypickup images", mediaImageName, message.getStanzaId(), "storage_permission_failed");
                        }
                    } else {
                        queueDownload(url, mediaPath, mediaImageName, from, "image", "heypickup/media/heypickup images", message.getStanzaId());
                    }

                    // For images the notification comes after the download decision; the other
                    // media branches notify first.
                    notifyIncomingMessage(messageBody, "image", from);
                    Log.e(TAG, "Image message");
                } else if (PrefixUtils.isVideo(messageBody)) {

                    // Same field layout and end-trimming as the image branch, stored under the
                    // video directory with an .mp4 name.
                    String[] list = splitBody(messageBody);

                    String mediaVideoName;
                    String url = list[1];
                    url = url.substring(1, url.length() - 1);

                    mediaVideoName = FileNameFactory.createReceivedVideoFileName() + ".mp4";
                    String mediaPath = Environment.getExternalStorageDirectory()
                            + File.separator + "heypickup/media/video"
                            + File.separator + mediaVideoName;

                    notifyIncomingMessage(messageBody, "video", from);
                    // Unlike images, videos apply the Wi-Fi-only preference on every API level;
                    // only the permission check is limited to API 23 and later.
                    if (Build.VERSION.SDK_INT > 22) {
                        boolean isStoragePermission = hasStoragePermission();

                        if (isStoragePermission) {
                            boolean isStatus = isDownloadOnWifi();
                            if (isStatus == false) {
                                queueDownload(url, mediaPath, mediaVideoName, from, "video", "heypickup/media/video", message.getStanzaId());
                            } else {
                                boolean stats = isWifiConnected();
                                if (stats) {
                                    queueDownload(url, mediaPath, mediaVideoName, from, "video", "heypickup/media/video", message.getStanzaId());
                                } else {
                                    insertMediaRecord(url, from, mediaPath, "video", "heypickup/media/video", mediaVideoName, message.getStanzaId(), "storage_permission_failed");
                                }
                            }
                        } else {
                            insertMediaRecord(url, from, mediaPath, "video", "heypickup/media/video", mediaVideoName, message.getStanzaId(), "storage_permission_failed");
                        }
                    } else {
                        boolean isStatus = isDownloadOnWifi();
                        if (isStatus == false) {
                            queueDownload(url, mediaPath, mediaVideoName, from, "video", "heypickup/media/video", message.getStanzaId());
                        } else {
                            boolean stats = isWifiConnected();
                            if (stats) {
                                queueDownload(url, mediaPath, mediaVideoName, from, "video", "heypickup/media/video", message.getStanzaId());
                            } else {
                                insertMediaRecord(url, from, mediaPath, "video", "heypickup/media/video", mediaVideoName, message.getStanzaId(), "storage_permission_failed");
                            }
                        }

                    }


                    Log.e(TAG, "Video Message");
                } else if (PrefixUtils.isVideoMessage(messageBody)) {

                    // Video messages skip the Wi-Fi-only preference: with permission, or below API
                    // 23, the download is always queued.
                    String[] list = splitBody(messageBody);
                    String mediaVideoName;
                    String url = list[1];

                    url = url.substring(1, url.length() - 1);

                    mediaVideoName = FileNameFactory.createReceivedVideoFileName() + ".mp4";

                    String mediaPath = Environment.getExternalStorageDirectory()
                            + File.separator + "heypickup/media/video"
                            + File.separator + mediaVideoName;

                    notifyIncomingMessage(messageBody, "video_message", from);

                    if (Build.VERSION.SDK_INT > 22) {
                        boolean isStoragePermission = hasStoragePermission();

                        if (isStoragePermission) {
                            queueDownload(url, mediaPath, mediaVideoName, from, "video_message", "heypickup/media/video", message.getStanzaId());

                        } else {
                            insertMediaRecord(url, from, mediaPath, "video_message", "heypickup/media/video", mediaVideoName, message.getStanzaId(), "storage_permission_failed");
                        }
                    } else {
                        queueDownload(url, mediaPath, mediaVideoName, from, "video_message", "heypickup/media/video", message.getStanzaId());
                    }

                    Log.e(TAG, "Video Message");
                } else if (PrefixUtils.isAudio(messageBody)) {

                    // The audio URL is taken from field 1 as it stands, without the end-trimming
                    // done for images and video.
                    String[] list = splitBody(messageBody);
                    String audioPath = null;
                    String audioname = null;
                    String url = list[1];

                    audioname = FileNameFactory.createAudioFileName() + ".mp3";
                    audioPath = Environment.getExternalStorageDirectory()
                            + File.separator + "heypickup/media/heypickup Audio"
                            + File.separator + audioname;

                    notifyIncomingMessage(messageBody, "audio", from);

                    // Audio ignores the Wi-Fi-only preference and depends only on the storage
                    // permission from API 23 on.
                    if (Build.VERSION.SDK_INT > 22) {
                        boolean isStoragePermission = hasStoragePermission();

                        if (isStoragePermission) {
                            queueDownload(url, audioPath, audioname, from, "audio", "heypickup/media/heypickup Audio", message.getStanzaId());
                        } else {
                            insertMediaRecord(url, from, audioPath, "audio", "heypickup/media/heypickup Audio", audioname, message.getStanzaId(), "storage_permission_failed");
                        }
                    } else {
                        queueDownload(url, audioPath, audioname, from, "audio", "heypickup/media/heypickup Audio", message.getStanzaId());
                    }
                    Log.e(TAG, "Audio Message");
                } else if (PrefixUtils.isAudioFile(messageBody)) {

                    String audioname = null;
                    // Same handling as the audio branch above; only the stored mimetype and the
                    // notification type differ.
                    String[] list = splitBody(messageBody);
                    String url = list[1];

                    audioname = FileNameFactory.createAudioFileName() + ".mp3";

                    String audioPath = Environment.getExternalStorageDirectory()
                            + File.separator + "heypickup/media/heypickup Audio"
                            + File.separator + audioname;

                    notifyIncomingMessage(messageBody, "audiofile", from);

                    if (Build.VERSION.SDK_INT > 22) {
                        boolean isStoragePermission = hasStoragePermission();

                        if (isStoragePermission) {
                            queueDownload(url, audioPath, audioname, from, "audiofile", "heypickup/media/heypickup Audio", message.getStanzaId());
                        } else {
                            insertMediaRecord(url, from, audioPath, "audiofile", "heypickup/media/heypickup Audio", audioname, message.getStanzaId(), "storage_permission_failed");
                        }
                    } else {
                        queueDownload(url, audioPath, audioname, from, "audiofile", "heypickup/media/heypickup Audio", message.getStanzaId());
                    }

                    Log.e(TAG, "Audio Message");
                    Log.e(TAG, "Audio File Message");
                } else if (PrefixUtils.isDocument(messageBody)) {

                    // Field 1 is split again on semicolons: part 0 is the download URL and part 1
                    // a path whose last segment is appended to the generated name, so a part 1 of
                    // dir/report.pdf gives a name ending in report.pdf. A field without a
                    // semicolon throws ArrayIndexOutOfBoundsException.
                    String[] list = splitBody(messageBody);

                    String documentName = null;
                    String docPath = null;

                    String filename = list[1];

                    String[] mystring = filename.split(";");
                    documentName = FileNameFactory.createDocFileName() + new File(mystring[1]).getName();

                    docPath = Environment.getExternalStorageDirectory()
                            + File.separator + "heypickup/media/heypickup Documents"
                            + File.separator + documentName;

                    String url = filename.split(";")[0];

                    notifyIncomingMessage(messageBody, "file", from);

                    if (Build.VERSION.SDK_INT > 22) {
                        boolean isStoragePermission = hasStoragePermission();

                        if (isStoragePermission) {
                            queueDownload(url, docPath, documentName, from, "file", "heypickup/media/heypickup Documents", message.getStanzaId());

                        } else {
                            insertMediaRecord(url, from, docPath, "file", "heypickup/media/heypickup Documents", documentName, message.getStanzaId(), "storage_permission_failed");
                        }
                    } else {
                        queueDownload(url, docPath, documentName, from, "file", "heypickup/media/heypickup Documents", message.getStanzaId());
                    }

                    Log.e(TAG, "File Message");
                } else if (PrefixUtils.isLocation(messageBody)) {
                    Log.e(TAG, "Location Message");
                    messageValues.put("message", PrefixUtils.stripPrefix(messageBody));
                    messageValues.put("mimetype", "location");
                    notifyIncomingMessage(messageBody, "location", from);
                } else if (PrefixUtils.isContact(messageBody)) {
                    messageValues.put("message", PrefixUtils.stripPrefix(messageBody));
                    messageValues.put("mimetype", "contact");
                    notifyIncomingMessage(messageBody, "contact", from);
                } else if (PrefixUtils.isStatusImage(messageBody)) {
                    // Status images are recorded only in the statuses table, with an empty local
                    // path and no notification.
                    String[] list = splitBody(messageBody);
                    Log.e(TAG, "Status image body url " + messageBody);
                    String status_url = list[1];
                    // The empty check comes before trimming, so an empty field is skipped; a
                    // one-character field still throws on the substring.
                    if (!status_url.equals("")) {
                        status_url = status_url.substring(1, status_url.length() - 1);
                        insertStatusRecord("status_img", from, "", status_url, message.getStanzaId());
                    }

                    Log.e(TAG, "Image Status message");
                } else if (PrefixUtils.isStatusVideo(messageBody)) {
                    String status_vid_url = null;
                    String[] list = splitBody(messageBody);
                    status_vid_url = list[1];

                    // Here trimming runs before the empty check, so field 1 must have at least two
                    // characters; an empty field throws StringIndexOutOfBoundsException, while a
                    // two-character field trims to empty and is skipped.
                    status_vid_url = status_vid_url.substring(1, status_vid_url.length() - 1);
                    if (!status_vid_url.equals("")) {
                        insertStatusRecord("status_vid", from, "", status_vid_url, message.getStanzaId());
                    }
                }
                // Only these four kinds produce a conversation row here; media kinds store a
                // download queue row or an undownloaded media row instead.
                if (PrefixUtils.isText(messageBody) || PrefixUtils.isContact(messageBody) || PrefixUtils.isLink(messageBody) || PrefixUtils.isLocation(messageBody)) {
                    messageValues.put("sender_id", from);
                    // receiver_id is this account's JID and remote_user_id the sender, which ties
                    // the row to the conversation with from.
                    messageValues.put("receiver_id", AppPreferences.getInstance().getJabberId());
                    messageValues.put("delivery_status", MessageStatus.unreadStatus);

                    // A delayed message keeps its original send time from the delay stamp;
                    // otherwise the current time is shifted by the user's stored hours and minutes
                    // offset.
                    if (message.hasExtension("urn:xmpp:delay")) {
                        DelayInformation delay = (DelayInformation) message.getExtension("urn:xmpp:delay");
                        messageValues.put("time_stamp", AppUtils.formatTime(delay.getStamp()));
                        messageValues.put("date_stamp", AppUtils.formatDate(delay.getStamp()));
                    } else {
                        messageValues.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentTime(), AppPreferences.getInstance().getPreference("changehours"), AppPreferences.getInstance().getPreference("changemin")));
                        messageValues.put("date_stamp", AppUtils.getCurrentDate());
                    }
                    // delivery_s_id keeps the stanza id; markAsRead uses the same column to locate
                    // a row by stanza id.
                    messageValues.put("delivery_s_id", message.getStanzaId());
                    messageValues.put("remote_user_id", from);
                    HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.conversationUri, messageValues);
                }
            }

        }
    }

    /**
     * Reads the chat state, marks sent messages as read when the peer becomes active, then
     * broadcasts the state in-process under custom-state-event with the sender's bare JID. The
     * cast assumes the extension exists, which processStanza checks before calling.
     */
    public void handleChatState(Message message) {
        ChatStateExtension extension = (ChatStateExtension) message.getExtension(ChatStateExtension.NAMESPACE);
        ChatState chatState = extension.getChatState();
        Log.e(TAG, "Chat State=" + chatState);
        updateChatState(chatState, message.getFrom().asBareJid().toString());
        Intent in = new Intent("custom-state-event");
        in.putExtra("chatstate", chatState);
        in.putExtra("from", message.getFrom().asBareJid().toString());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(HeyPickupApplication.getInstance()).sendBroadcast(in);

    }

    /**
     * Routes each stanza by kind and, for messages, by the first matching check in this order:
     * error, chat state, read receipt, archive result, group chat with body, then everything else.
     * A message carrying a chat state never reaches handleIncomingMessage, even when it has a
     * body.
     */
    @Override
    public void processStanza(Stanza packet) throws org.jivesoftware.smack.SmackException.NotConnectedException, InterruptedException {
        Log.e(TAG, "Stanza Handle " + packet.getStanzaId());
        if (packet instanceof Message) {
            Message message = (Message) packet;
            if (message.getType() == Message.Type.error) {
                Log.e(TAG, "error messages");
            } else if (message.hasExtension("http://jabber.org/protocol/chatstates")) {
                handleChatState(message);
            } else if (message.hasExtension("urn:xmpp:read")) {
                handleReadReceipt(message);
            } else if (message.hasExtension("http://jabber.org/protocol/chatstates") && message.getBody() == null) {

            } else if (message.hasExtension("result", "urn:xmpp:mam:1")) {
                // Archive results are unwrapped to the forwarded message and its stamp, which are
                // only logged; nothing is stored.
                MamElements.MamResultExtension mamResult = MamElements.MamResultExtension.from(message);

                Forwarded forwarded = mamResult.getForwarded();
                Message forwardedMessage = (Message) forwarded.getForwardedStanza();
                Date date = forwarded.getDelayInformation().getStamp();

                if (forwardedMessage.hasExtension("http://jabber.org/protocol/chatstates") && forwardedMessage.getBody() == null) {

                }
                else {
                    Log.e(TAG, "offline  messages");
                }
            } else if (message.getType() == Message.Type.groupchat && message.getBody() != null) {
                // Passes the body, the room's bare JID, the sender's nickname taken from the
                // resource, and the stanza id to the group service.
                com.brideto.brideto.Muc.Services.GroupMessageHandlerService.sendIncomingMessageIntent(message.getBody(),
                        message.getFrom().asBareJid().toString(), message.getFrom().getResourceOrEmpty().toString(), message.getStanzaId());
            } else { // When any message is received.
                // Messages from this account's own bare JID are ignored, so only messages from
                // others are stored or notified.
                if (!message.getFrom().asBareJid().toString().equalsIgnoreCase(AppPreferences.getInstance().getJabberId())) {
                    handleIncomingMessage(message);
                }
            }
        } else if (packet instanceof Ping) {
            Log.e(TAG, "Ping Received ");
            Ping in = (Ping) packet;
            org.jivesoftware.smack.packet.IQ out = in.getPong();
            // The pong goes back on the shared connection; sendStanza throws NotConnectedException
            // when the connection is down, and that propagates out of processStanza.
            XmppConnectionManager.getInstance().getConnection().sendStanza(in.getPong());
            Log.e(TAG, "Ping Packet Received");

        } else if (packet instanceof Presence) {
            if (packet != null) Log.e(TAG, "prsence Received" + packet.toString());
            Presence presence = (Presence) packet;
            ContentValues presence_state_values = new ContentValues();
            // The resource is stripped so the key matches the roster's bare jabber_id; a JID with
            // no roster row updates nothing.
            presence_state_values.put("jabber_id", String.valueOf(IdFormatter.stripResource(presence.getFrom().toString())));
            presence_state_values.put("presence_state", getPresenceState(presence));

            HeyPickupApplication.getInstance().getContentResolver().update(MyContentProviders.rosterUri, presence_state_values, "jabber_id=?", new String[]{String.valueOf(IdFormatter.stripResource(presence.getFrom().toString()))});

        }

    }

    /**
     * Only the active state changes anything: every message to remoteNo still marked received or
     * sent becomes read, so the peer opening the chat counts as reading all earlier messages.
     */
    public void updateChatState(ChatState state, String remoteNo) {
        if (state == ChatState.active) {
            ContentValues updateStatus = new ContentValues();
            String receipientId = remoteNo;
            if (receipientId != null) {
                updateStatus.put("delivery_status", MessageStatus.readStatus);
                HeyPickupApplication.getInstance().getContentResolver().update(MyContentProviders.conversationUri, updateStatus, "(receiver_id= \"" + receipientId + "\" AND  ( delivery_status=\"" + MessageStatus.receivedStatus + "\" OR  delivery_status=\"" + MessageStatus.sentStatus + "\" ))", null);
            }
        }
    }

    /**
     * Forwards the answer body untouched as remote_description under RESPONSE_MESSAGE; unlike the
     * offer, this uses startService on every API level.
     */
    private void handleCallAnswer(Message message, String from, String body) {

        Log.i(TAG, "handleCallAnswerMessage...");


        Intent intent = new Intent(HeyPickupApplication.getInstance(), WebRtcCallService.class);
        intent.setAction("RESPONSE_MESSAGE");
        intent.putExtra("call_id", Long.valueOf(message.getStanzaId()));
        intent.putExtra("remote_address", from);
        intent.putExtra("remote_description", body);

        HeyPickupApplication.getInstance().startService(intent);
    }

    /**
     * Plain split on commas: a,b,c gives three fields, and String.split drops trailing empty
     * fields, so a,b, gives two.
     */
    public String[] splitBody(String body) {
        return body.split(",");
    }

    /**
     * Checks the second prefix in a fixed order and hands the payload after it to one handler; a
     * body matching none of them is dropped silently.
     */
    private void dispatchCallMessage(String body, Message message, String from) {
        if (PrefixUtils.isCallOffer(body)) {
            handleCallOffer(message, PrefixUtils.stripPrefix(body), from);
        } else if (PrefixUtils.isCallAnswer(body)) {
            handleCallAnswer(message, from, PrefixUtils.stripPrefix(body));
        } else if (PrefixUtils.isIce(body)) {
            handleIceUpdates(from, PrefixUtils.stripPrefix(body));
        } else if (PrefixUtils.isHangup(body)) {
            handleCallHangup(from, PrefixUtils.stripPrefix(body), message.getStanzaId());
        } else if (PrefixUtils.isBusy(body)) {
            handleRemoteBusy(from, message.getStanzaId());
        }
    }

    /**
     * Any delay extension counts, whatever its stamp.
     */
    public boolean isDelayed(Message message) {
        return message.hasExtension("urn:xmpp:delay");
    }

    /**
     * Posts the missed-call notification 1200 ms later on a new Timer per call; a
     * NullPointerException from the helper is caught and logged so it does not end the timer
     * thread.
     */
    public void scheduleMissedCallNotice(final String receiptientID) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    NotificationHelper.postNotification("Missed Call", receiptientID);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }, 1200);
    }

    /**
     * When the sender's chat is open and the app is in the foreground, only the in-app tone plays;
     * in every other case a system notification is built. Tone failures are caught so they never
     * stop message handling.
     */
    public void notifyIncomingMessage(String body, String type, String senderId) {
        if (senderId.equalsIgnoreCase(AppConstants.openChatJid)) {
            if (!AppConstants.inBackground) {
                try {
                    Uri notification = Uri.parse("android.resource://com.brideto.brideto/" + R.raw.notification_tone);
                    Ringtone r = RingtoneManager.getRingtone(HeyPickupApplication.getInstance(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppConstants.inBackground) {
                showMessageNotification(type, body, senderId);
            }
        } else {
            showMessageNotification(type, body, senderId);
        }
    }

    /**
     * Stores a missed-call row dated by the delay stamp, then schedules its notice; a type of
     * true, in any case, counts as video and anything else as audio. If the payload is not JSON or
     * lacks type, JSONException is logged and nothing is stored or notified.
     */
    public void recordMissedCall(Message message, String body) {

        ContentValues values = new ContentValues();
        try {
            JSONObject jobject = new JSONObject(body);
            String calltype = jobject.getString("type").equalsIgnoreCase("true") ? "video" : "audio";

            if (calltype != null && (calltype.equalsIgnoreCase("video") || calltype.equalsIgnoreCase("audio"))) {
                DelayInformation delay = (DelayInformation) message.getExtension("urn:xmpp:delay");

                // On the path from handleIncomingMessage the delay extension was already confirmed
                // by isDelayed, so delay is present here.
                values.put("time", AppUtils.formatDateTime(delay.getStamp()));
                values.put("callnumber", IdFormatter.formatIdentifier(message.getFrom().asEntityBareJidIfPossible().toString()));
                values.put("incoming", 3);
                values.put("hangupreason", "miss");
                values.put("calltype", calltype);

                HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.callRecordUri, values);
                scheduleMissedCallNotice(message.getFrom().asEntityBareJidIfPossible().toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an unknown sender as a roster row with iscontact 0 and appuser 1, using the formatted
     * identifier as both name and number.
     */
    public void insertContact(final String Id) {
        ContentValues call_values = new ContentValues();
        call_values.put("name", IdFormatter.formatIdentifier(Id));
        call_values.put("number", IdFormatter.formatIdentifier(Id));
        call_values.put("jabber_id", Id);
        call_values.put("iscontact", 0);
        call_values.put("appuser", 1);
        HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.rosterUri, call_values);
    }

    /**
     * Only true, compared ignoring case, sets the flag; every other value, including false, gives
     * false.
     */
    private void putCallType(final String callType, Intent intent) {

        if (callType.equalsIgnoreCase("true")) {
            intent.putExtra("call_type", true);

        } else {
            intent.putExtra("call_type", false);
        }

    }

    /**
     * Returns a cursor over the sender's roster row, or null; callers must close it.
     */
    public Cursor queryContact(String lastResourceValue) {
        return HeyPickupApplication.getInstance().getContentResolver().query(MyContentProviders.rosterUri, RosterContact.COLUMNS, "jabber_id= ?", new String[]{(lastResourceValue)}, null);
    }

    // True when the sender has no row in the roster yet.
    public boolean isNewContact(String jabberId) {
        // try-with-resources closes the cursor and skips close when it is null; a null cursor is
        // treated as a new contact.
        try (Cursor cursor = queryContact(jabberId)) {
            return cursor == null || cursor.getCount() <= 0;
        }
    }

    /**
     * True only when an active network exists, is connected and is Wi-Fi; no active network gives
     * false.
     */
    public boolean isWifiConnected() {
        ConnectivityManager mConnMgr = (ConnectivityManager) HeyPickupApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            return (networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return false;
    }

    /**
     * Writes a call-log row on a new thread so the provider insert stays off the caller's thread;
     * a CallType other than the two listed leaves calltype unset.
     */
    private void insertCallLog(final CallType type, final String remoteJid, final long callType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("callnumber", IdFormatter.formatIdentifier(remoteJid));
                values.put("incoming", callType);
                values.put("time", AppUtils.getCurrentDateTime());
                if (type == CallType.AUDIO) values.put("calltype", "audio");
                else if (type == CallType.VIEDO) values.put("calltype", "video");
                HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.callRecordUri, values);
            }
        }).start();
    }

    /**
     * Collects the download-queue row, with download_count starting at 0, and hands it to
     * enqueueDownload, which adds the DownloadManager id before inserting it.
     */
    public void queueDownload(String url, String mediaPath, String mediaName, String from, String type, String dirtype, String messageId) {
        ContentValues downloadValues = new ContentValues();
        downloadValues.put("download_url", url);
        downloadValues.put("download_count", "0");
        downloadValues.put("media_name", mediaName);
        downloadValues.put("media_path", mediaPath);
        downloadValues.put("mimetype", type);
        downloadValues.put("dir_type", dirtype);
        downloadValues.put("send_from", from);
        downloadValues.put("delivery_s_id", messageId);
        enqueueDownload(url, mediaPath, mediaName, dirtype, downloadValues);
    }

    /**
     * The queue row is inserted only after enqueue returns, so every stored row carries the id
     * DownloadManager assigned to its request.
     */
    private void enqueueDownload(String url, String mediaPath, String mediaName, String dirtype, ContentValues downloadValues) {
        downloadManager = (DownloadManager) HeyPickupApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        // Either network type is allowed here; callers apply the Wi-Fi-only preference before
        // calling.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(false);
        request.setTitle("Data Download");
        request.setDescription("Android Data download using DownloadManager.");
        // Resolves to the public external directory named dirtype, matching the mediaPath the
        // caller built from getExternalStorageDirectory, dirtype and mediaName.
        request.setDestinationInExternalPublicDir(dirtype, mediaName);
        long downloadId = downloadManager.enqueue(request);
        downloadValues.put("download_reference_id", downloadId);
        HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.downloadQueueUri, downloadValues);
    }

    /**
     * Writes a status row marked downloaded and unread, valid from now until the time AppUtils
     * gives for tomorrow; callers here pass an empty media path and keep only the URL.
     */
    private Uri insertStatusRecord(String contentType, String from, String mediaPath, String url, String messageId) {
        ContentValues mediaValue = new ContentValues();
        mediaValue.put("status_media_path", mediaPath);
        mediaValue.put("mimetype", contentType);
        mediaValue.put("sender_id", from);
        mediaValue.put("status_state", "downloaded");
        mediaValue.put("delivery_s", MessageStatus.unreadStatus);
        mediaValue.put("delivery_s_id", messageId);
        mediaValue.put("status_download_url", url);
        mediaValue.put("set_time", AppUtils.formatTimestamp(AppUtils.getCurrentTimeMillis()));
        mediaValue.put("exp_time", AppUtils.formatTimestamp(AppUtils.getTomorrowMillis()));
        return HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.statusesUri, mediaValue);
    }

    /**
     * Posts or updates a system notification for a message from senderId, using the sender's
     * roster row for name, picture and mute time; with no roster row nothing is posted. Each call
     * appends one entry to notificationList and, for a new sender, one entry to
     * pendingNotifications, then posts either one styled notification or one per pending sender.
     */
    public void showMessageNotification(String type, String body, String senderId) {
        String lastResourceValue = senderId;
        int countResourceExist = 0;
        Cursor resourceCursor = queryContact(lastResourceValue);
        if (resourceCursor != null && resourceCursor.moveToFirst()) {
            resourceCursor.moveToFirst();

            String muteTill = resourceCursor.getString(resourceCursor.getColumnIndex("is_muted"));
            String nameSender = resourceCursor.getString(resourceCursor.getColumnIndex("name"));
            String imageUrl = resourceCursor.getString(resourceCursor.getColumnIndex("profile_pic"));


            // is_muted holds an epoch-millisecond time; while now is at or before it, the message
            // adds nothing and the cursor is closed before returning. A null value means not
            // muted.
            if (muteTill != null) {
                long mutedTime = Long.parseLong(muteTill);
                boolean isStillMuted = isStillMuted(mutedTime);
                if (isStillMuted) {
                    resourceCursor.close();
                    return;
                }
            }

            ListItem listObj = new ListItem();
            // A sender already in notificationList reuses its position so reposts replace the same
            // notification: a second message from the sender given 201 posts at 201 again.
            for (ListItem listItem : notificationList) {
                if (lastResourceValue.equalsIgnoreCase(listItem.name)) {
                    listObj.setPosition(listItem.position);

                    countResourceExist = 1;
                    break;
                }
            }

            // First message from this sender since the list was last emptied: the counter moves to
            // the next id, 200 to 201 for the first sender and 202 for the next.
            if (countResourceExist == 0) {
                notificationId++;
                listObj.setPosition(notificationId);
                pendingNotifications.add(listObj);
            }


            // Text messages show their body; every other kind shows only its type name, such as
            // image. name holds the JID, url the display name and type the picture URL.
            if (type.equals("message")) {
                listObj.setName(lastResourceValue);
                listObj.setLabel(body);
                listObj.setUrl(nameSender);
                listObj.setType(imageUrl);
                listObj.clear(resourceCursor.getString(resourceCursor.getColumnIndex("is_muted")));
                notificationList.add(listObj);
            } else {
                listObj.setName(lastResourceValue);
                listObj.setLabel(type);
                listObj.setUrl(nameSender);
                listObj.setType(imageUrl);
                listObj.clear(resourceCursor.getString(resourceCursor.getColumnIndex("is_muted")));
                notificationList.add(listObj);
            }

            Bundle args = new Bundle();
            args.putSerializable("notification_list", notificationList);

            // Three actions per notification use request codes 103 for tap, 100 for Reply with
            // inline text input and 101 for Dismiss; each intent carries the whole list in its
            // extras.
            PendingIntent pendingDismissIntent = senderIntent(103, "keyintenthelp", args, lastResourceValue);

            PendingIntent pendingReplyIntent = senderIntent(100, "keyreply", args, lastResourceValue);

            PendingIntent pendingcanceLIntent = senderIntent(101, "keydismiss", args, lastResourceValue);

            String replyLabel = "Please enter your name";
            RemoteInput remoteInput = new RemoteInput.Builder("NotificationReply").setLabel(replyLabel).build();
            NotificationCompat.Action replyAction =
                    new NotificationCompat.Action.Builder(android.R.drawable.ic_delete,
                            "Reply", pendingReplyIntent)
                            .addRemoteInput(remoteInput)
                            .build();


            // The badge shows the number of list entries, so three messages from one sender show
            // 3.
            ShortcutBadger.applyCount(HeyPickupApplication.getInstance(), notificationList.size());


            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) HeyPickupApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            // Null below API 26, where no channel is used.
            String CHANNEL_ID = createNotificationChannel(HeyPickupApplication.getInstance());

            Bitmap bm = BitmapFactory.decodeResource(HeyPickupApplication.getInstance().getResources(), R.mipmap.ic_launcher);

            notificationBuilder = new NotificationCompat.Builder(HeyPickupApplication.getInstance(), CHANNEL_ID)
                    .setLargeIcon(bm)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingDismissIntent)
                    .setSound(sound)
                    .addAction(replyAction)
                    .addAction(android.R.drawable.ic_menu_directions, "Dismiss", pendingcanceLIntent);

            // Grouped case: for each pending sender, every matching list entry adds one inbox line
            // and reposts that sender's notification at its own position, so the last repost
            // carries all its lines. Example: list A, A, B with pending A, B posts 201 with two
            // lines, then 202 with one.
            if (notificationList.size() > 1) {
                for (int j = 0; j < pendingNotifications.size(); j++) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    for (int i = 0; i < notificationList.size(); i++) {
                        if (pendingNotifications.get(j).name.equalsIgnoreCase(notificationList.get(i).name)) {
                            notificationIndex = i;
                            notificationBuilder.setContentTitle(notificationList.get(i).url);
                            inboxStyle.addLine(notificationList.get(i).label);
                            notificationBuilder.setContentText(notificationList.get(i).label);
                            notificationBuilder.setStyle(inboxStyle);
                            // each sender's notification gets its own tap, Reply and Dismiss
                            String sender = notificationList.get(i).name;
                            // Actions are cleared first because the builder is reused across
                            // senders; without that each repost would add further Reply and
                            // Dismiss buttons.
                            notificationBuilder.clearActions().setContentIntent(senderIntent(103, "keyintenthelp", args, sender))
                                    .addAction(new NotificationCompat.Action.Builder(android.R.drawable.ic_delete, "Reply",
                                            senderIntent(100, "keyreply", args, sender)).addRemoteInput(remoteInput).build())
                                    .addAction(android.R.drawable.ic_menu_directions, "Dismiss", senderIntent(101, "keydismiss", args, sender));
                            notificationManager.notify(notificationList.get(i).position, notificationBuilder.build());
                        }
                    }
                }

            } else {
                // Single case: the only entry's label is the content text, and media, link,
                // location and contact kinds swap in a custom layout titled with the sender's
                // name.
                notificationBuilder.setContentText(notificationList.get(notificationList.size() - 1).label);
                if (type.equals("image")) {
                    remoteViews = new RemoteViews(HeyPickupApplication.getInstance().getPackageName(), R.layout.photo);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    notificationBuilder.setCustomContentView(remoteViews);
                    remoteViews.setTextViewText(R.id.titleOfNotification, resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                } else if (type.equals("video") || type.equals("video_message")) {
                    remoteViews = new RemoteViews(HeyPickupApplication.getInstance().getPackageName(), R.layout.video);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    notificationBuilder.setCustomContentView(remoteViews);
                    remoteViews.setTextViewText(R.id.titleOfNotification, resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                } else if (type.equals("location")) {
                    remoteViews = new RemoteViews(HeyPickupApplication.getInstance().getPackageName(), R.layout.location);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    notificationBuilder.setCustomContentView(remoteViews);
                    remoteViews.setTextViewText(R.id.titleOfNotification, resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                } else if (type.equals("contact")) {
                    remoteViews = new RemoteViews(HeyPickupApplication.getInstance().getPackageName(), R.layout.contact);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    notificationBuilder.setCustomContentView(remoteViews);
                    remoteViews.setTextViewText(R.id.titleOfNotification, resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                } else if (type.equals("file")) {
                    remoteViews = new RemoteViews(HeyPickupApplication.getInstance().getPackageName(), R.layout.documents);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    remoteViews.setTextViewText(R.id.titleOfNotification, resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setCustomContentView(remoteViews);
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                } else if (type.equals("audiofile")) {
                    remoteViews = new RemoteViews(HeyPickupApplication.getInstance().getPackageName(), R.layout.audio_voice);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    remoteViews.setTextViewText(R.id.titleOfNotification, resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setCustomContentView(remoteViews);
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                } else if (type.equals("link")) {
                    remoteViews = new RemoteViews(HeyPickupApplication.getInstance().getPackageName(), R.layout.link);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    remoteViews.setTextViewText(R.id.titleOfNotification, resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setCustomContentView(remoteViews);
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                } else if (type.equals("audio")) {
                    remoteViews = new RemoteViews(HeyPickupApplication.getInstance().getPackageName(), R.layout.audio_voice);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    remoteViews.setTextViewText(R.id.titleOfNotification, resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setCustomContentView(remoteViews);
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

                } else if (type.equals("message")) {
                    notificationBuilder.setContentTitle(resourceCursor.getString(resourceCursor.getColumnIndex("name")));
                    notificationBuilder.setLargeIcon(bm);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                }
            }

            // Posts once more under the counter's current value; in the foreground the list is
            // also scheduled to be emptied 6000 ms later, while in the background nothing here
            // empties it.
            if (!AppConstants.inBackground) {
                notificationManager.notify(notificationId, notificationBuilder.build());
                clearNotificationsLater(notificationManager);
            } else if (AppConstants.inBackground) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
        // Closes the cursor when no roster row was found or after posting; the muted path has
        // already closed it.
        if (resourceCursor != null) {
            resourceCursor.close();
        }
    }

    // True while the stored mute time has not yet passed.
    public synchronized boolean isStillMuted(long mutedTime) {
        // Example: with mutedTime 1000, a current time of 1000 still counts as muted and 1001 does
        // not.
        long currentTime = System.currentTimeMillis();
        return currentTime <= mutedTime;
    }

    /**
     * Registers one fixed channel on API 26 and later and returns its id; creating a channel that
     * already exists is allowed, so this runs on every notification. On those versions the
     * channel's default importance, not the builder's high priority, decides how the notification
     * is shown.
     */
    public static String createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Channel_id";
            String channelName = "Application_name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("Application_name Alert");
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            return channelId;


        } else {
            return null;
        }
    }

    /**
     * After 6000 ms on a new Timer, cancels the notification under whatever notificationId holds
     * then and empties notificationList, so the next message starts a fresh single notification;
     * pendingNotifications is left as it is.
     */
    public void clearNotificationsLater(final NotificationManager manager) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    manager.cancel(notificationId);
                    notificationList.clear();
                    notificationIndex = 0;
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }, 6000);
    }

    /**
     * Tells the call service the remote side is busy; the second argument is the busy stanza's id,
     * parsed as call_id, so it must be a decimal number.
     */
    private void handleRemoteBusy(String from, String body) {

         Intent intent = new Intent(HeyPickupApplication.getInstance(), WebRtcCallService.class);
         intent.setAction("REMOTE_BUSY");
        intent.putExtra("call_id", Long.valueOf(body));
        intent.putExtra("remote_address", from);

        HeyPickupApplication.getInstance().startService(intent);

    }

    /**
     * Casts the urn:xmpp:read extension, whose presence processStanza has checked, and marks
     * messages up to the receipt's id as read.
     */
    public void handleReadReceipt(Message message) {
        ReadReceiptExtension receipt = (ReadReceiptExtension) message.getExtension("urn:xmpp:read");
        String messageID = receipt.getMessageId();
        markAsRead(messageID);
    }

    /**
     * Marks this account's own sent messages read: rows still received whose id is at or below
     * that of the row with the receipt's delivery_s_id. Example: a receipt for row 40 also marks
     * rows 35 and 38 if they are still received. If no row has that stanza id, the subquery yields
     * null and nothing matches.
     */
    public void markAsRead(String messageID) {
        ContentValues srvValues = new ContentValues();
        srvValues.put("delivery_status", MessageStatus.readStatus);
        int update = HeyPickupApplication.getInstance().getContentResolver().update(MyContentProviders.conversationUri, srvValues, "sender_id=? AND delivery_status=?" + " AND id<=(select id from conversation where delivery_s_id= ?" + ")", new String[]{AppPreferences.getInstance().getJabberId(), MessageStatus.receivedStatus, String.valueOf(messageID)});
        Log.e(TAG, " update status for read =" + update);
        Log.e(TAG, "messageid=" + messageID);
    }

    /**
     * Expects JSON with an array icupdatemessage of objects holding id, sdp, sdpMid and
     * sdpMLineIndex as strings, and starts one ICE_MESSAGE intent per candidate. One catch covers
     * the whole loop, so candidates after a bad one are dropped: of three with a bad second, only
     * the first is sent.
     */
    private void handleIceUpdates(String from, String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArrayObject = jsonObject.getJSONArray("icupdatemessage");
            Log.e(TAG, "iceUpdates are :" + jsonArrayObject.length());
            for (int i = 0; i < jsonArrayObject.length(); i++) {
                JSONObject object = jsonArrayObject.getJSONObject(i);
                Intent intent = new Intent(HeyPickupApplication.getInstance(), WebRtcCallService.class);
                intent.setAction("ICE_MESSAGE");
                intent.putExtra("call_id", Long.valueOf(object.getString("id")));
                intent.putExtra("remote_address", from);
                intent.putExtra("ice_sdp", object.getString("sdp"));
                intent.putExtra("ice_sdp_mid", object.getString("sdpMid"));
                intent.putExtra("ice_sdp_line_index", Integer.valueOf(object.getString("sdpMLineIndex")));

                HeyPickupApplication.getInstance().startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends the call through REMOTE_HANGUP, using the hangup stanza's own id as call_id, which must
     * be a decimal number.
     */
    private void handleCallHangup(String from, String callID, String messageId) {
        Log.i(TAG, "handleCallHangupMessage");

        Intent intent = new Intent(HeyPickupApplication.getInstance(), WebRtcCallService.class);
        intent.setAction("REMOTE_HANGUP");
        intent.putExtra("call_id", Long.valueOf(messageId));
        intent.putExtra("remote_address", from);

        HeyPickupApplication.getInstance().startService(intent);

    }

    /**
     * Adds remote_name and remote_pic from the roster when the caller has a row; otherwise the
     * intent goes out without them. The cursor is closed either way.
     */
    public void attachContactInfo(String from, Intent intent) {

        Cursor rosterCursor = HeyPickupApplication.getInstance().getContentResolver().query(MyContentProviders.rosterUri, RosterContact.COLUMNS,
                "jabber_id= ?", new String[]{from}, null);

        if (rosterCursor != null && rosterCursor.moveToFirst()) {

            String rosterName = rosterCursor.getString(rosterCursor.getColumnIndex("name"));
            String rosterPic = rosterCursor.getString(rosterCursor.getColumnIndex("profile_pic"));

            intent.putExtra("remote_name", rosterName);
            intent.putExtra("remote_pic", rosterPic);
        }
        if (rosterCursor != null) {
            rosterCursor.close();
        }

    }

    /**
     * True only when both read and write external storage permissions are granted; if either is
     * missing the result is false.
     */
    public boolean hasStoragePermission() {
        boolean readPermissions = androidx.core.content.ContextCompat.checkSelfPermission(HeyPickupApplication.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean writePermissions = androidx.core.content.ContextCompat.checkSelfPermission(HeyPickupApplication.getInstance().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (readPermissions && writePermissions) {
            return true;
        }
        {
            return false;
        }
    }

    /**
     * Stores a media message that was not downloaded as a conversation row: the URL goes in both
     * media_url and server_url, the local target path in glpath, the directory in link_title and
     * the caller's marker in thumb_image. Timestamps use the offset-adjusted current time,
     * ignoring any delay stamp.
     */
    public void insertMediaRecord(String mediaUrl, String senderId, String glPath, String type, String type_dir, String mediaName, String messageId, String thumbImage) {
        ContentValues mediaValue = new ContentValues();
        mediaValue.put("media_url", mediaUrl);
        mediaValue.put("delivery_status", MessageStatus.unreadStatus);
        mediaValue.put("glpath", glPath);
        mediaValue.put("link_title", type_dir);
        mediaValue.put("thumb_image", thumbImage);

        mediaValue.put("media_name", mediaName);
        mediaValue.put("server_url", mediaUrl);
        mediaValue.put("mimetype", type);
        mediaValue.put("sender_id", senderId);
        mediaValue.put("remote_user_id", senderId);
        mediaValue.put("delivery_s_id", messageId);
        mediaValue.put("receiver_id", AppPreferences.getInstance().getJabberId());
        mediaValue.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentTime(), AppPreferences.getInstance().getPreference("changehours"), AppPreferences.getInstance().getPreference("changemin")));
        mediaValue.put("date_stamp", AppUtils.getCurrentDate());
        HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.conversationUri, mediaValue);
    }

    /**
     * User setting onwifi from the default shared preferences; when absent it is false, so
     * downloads are queued on any network.
     */
    public boolean isDownloadOnWifi() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(HeyPickupApplication.getInstance());
        boolean download = sharedPref.getBoolean("onwifi", false);
        return download;
    }

    /**
     * Reassigned from the system service on each enqueueDownload call.
     */
    DownloadManager downloadManager;

    /**
     * A broadcast to NotificationReceiver from one sender's notification. The sender's JID is the
     * intent's data, so each sender has its own PendingIntent and the receiver acts on that sender.
     */
    private PendingIntent senderIntent(int requestCode, String key, Bundle args, String jid) {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the attached
        // notification_list is always the latest; the xmpp data URI keeps senders apart even
        // though they share request codes.
        return PendingIntent.getBroadcast(HeyPickupApplication.getInstance(), requestCode,
                new Intent(HeyPickupApplication.getInstance(), NotificationReceiver.class).putExtra(key, requestCode)
                        .putExtra("notification_details", args).setData(Uri.fromParts("xmpp", jid, null)),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
