package app.constants;

/**
 * App-wide constants: the upload server endpoints, the MUC host suffix, the preference keys of
 * the media file counters, and two mutable flags shared by the notification code.
 */
public class AppConstants {

    /**
     * True while the app is in the background (HeyPickupApplication sets it on ON_STOP and clears
     * it on ON_START), so incoming messages raise notifications.
     */
    public static boolean inBackground = true;

    /**
     * JID of the chat that is open on screen; messages from it get no notification while the app
     * is visible. Empty when no chat is open.
     */
    public static String openChatJid = "";

    /**
     * Appended to a group id to form the room JID; the MUC service of XmppConnectionManager.DOMAIN.
     */
    public static final String conferenceHost = "@conference.xmpp.example";

    /**
     * Form POST of a Base64 image (file_contents, file_name); answers the public URL.
     */
    public static final String urlPicTransfer = "https://mm1.messenger.example/webpath1/pic_transfer";

    /**
     * Multipart video upload (file_name, sender_name, receiver_name, file_contents).
     */
    public static final String urlVideoUpload = "https://mm1.messenger.example/webpath1/video_upload";

    /**
     * Multipart audio file upload, same fields as the video upload.
     */
    public static final String urlAudioUpload = "https://mm1.messenger.example/webpath1/audio_upload";

    /**
     * Form POST with user_id; answers the contacts' picture paths and tokens as JSON.
     */
    public static final String urlUserPics = "https://mm1.messenger.example/webpath1/user_pics";

    // Preference keys of the counters that make media file names unique (AppPreferences).
    public static final String audioRecCountKey = "audio_rec_count";
    /**
     * These strings are the stored preference keys. Renaming one starts its counter over, so new
     * media file names can repeat earlier ones.
     */
    public static final String audioSentCountKey = "audio_sent_count";
    public static final String docRecCountKey = "doc_rec_count";
    public static final String docSentCountKey = "doc_sent_count";
    /**
     * Each kind of media needs its own key. Two fields sharing one value would make their file
     * names draw from one counter.
     */
    public static final String imgSentCounterKey = "img_sent_count";
    public static final String imgStatusSentCounterKey = "img_status_sent_count";
    public static final String shortVideoRecCountKey = "short_video_rec_count";
    public static final String statusVideoSentCountKey = "status_video_sent_count";
    public static final String videoSentCountKey = "video_sent_count";
    public static final String voiceNoteCountKey = "voice_note_count";
}
