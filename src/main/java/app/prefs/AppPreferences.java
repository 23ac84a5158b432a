/*
 * Wraps one private SharedPreferences file that holds login, presence, connection, region and
 * settings values, plus per-media counters used to number files. A lazily created shared instance
 * is reached through getInstance or get and is built from the application instance. Typed getters
 * supply a default when a key is missing, and every setter writes with apply, so values are stored
 * in the background. Many of the later methods are aliases that forward to the core getters,
 * setters and counters, and the count getters write a new value on every call.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.constants.AppConstants;

import com.brideto.brideto.Activities.HeyPickupApplication;

public class AppPreferences {

    private static final String prefsName = "a";
    private SharedPreferences prefs;
    /**
     * prefs and this editor are opened once in the constructor; saveString, saveInt and setTempUri
     * reuse this editor, while the other setters each open a fresh one.
     */
    private SharedPreferences.Editor editor;
    private static AppPreferences instance;
    /**
     * Key for the power restriction flag, read by isPowerRestricted and written by
     * setPowerRestriction; the battery prompt methods use it too.
     */
    public static String powerRestrictionKey = "powerRestrication";


    /**
     * Every instance opens the same file by name, so instances built with this constructor see the
     * same stored values as the shared one.
     */
    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first call builds the instance from the application instance; later calls return that
     * same object.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(HeyPickupApplication.getInstance());
        }
        return instance;
    }

    /**
     * Both the JID and the password must be non-empty. A JID that was never saved reads as empty,
     * so the result stays false until one is stored.
     */
    public boolean isAccountConfigured() {
        String jid = getLocalUserJid();
        String password = getPassword();
        return !jid.equals("") && !password.equals("");
    }

    public void saveString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key was never saved, unlike the named getters, which return fixed
     * defaults.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void setLoggedIn(boolean bool) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("logged_in", bool);
        editor.apply();
    }

    public String getVerificationState() {
        return prefs.getString("verification_state", "0");
    }

    public String getName() {
        return prefs.getString("name", "");
    }

    public void setXmppConnectionState(String xmppState) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("xmppconstate", xmppState);
        editor.apply();
    }

    public String getLocalUserJid() {
        return prefs.getString("localuserJID", "");
    }

    public String getVerifyCipher() {
        return prefs.getString("verify_cipher", "available");
    }

    public boolean isViberate() {
        return prefs.getBoolean("viberate", false);
    }

    public String getXmppConnectionState() {
        return prefs.getString("xmppconstate", "");
    }

    /**
     * Reads the stored count (0 when unset), adds one and stores it, then adds one more to the
     * value it returns: stored 4 becomes 5, and 6 is returned. incrementAudioSentCount,
     * incrementStatusVideoSentCount, incrementVideoSentCountAndGetNext and incrementVoiceNoteCount
     * do the same.
     */
    public int incrementAudioRecCount() {
        int counter = getInt(AppConstants.audioRecCountKey) + 1;
        saveInt(AppConstants.audioRecCountKey, counter);
        counter += 1;
        return counter;
    }

    public int incrementAudioSentCount() {
        int counter = getInt(AppConstants.audioSentCountKey) + 1;
        saveInt(AppConstants.audioSentCountKey, counter);
        counter += 1;
        return counter;
    }

    /**
     * Returns the value it just stored: stored 4 becomes 5, and 5 is returned, as in the other
     * counters without the extra step.
     */
    public int incrementDocRecCount() {
        int counter = getInt(AppConstants.docRecCountKey) + 1;
        saveInt(AppConstants.docRecCountKey, counter);
        return counter;
    }

    public int incrementDocSentCount() {
        int counter = getInt(AppConstants.docSentCountKey) + 1;
        saveInt(AppConstants.docSentCountKey, counter);
        return counter;
    }

    public int incrementImgSentCount() {
        int counter = getInt(AppConstants.imgSentCounterKey) + 1;
        saveInt(AppConstants.imgSentCounterKey, counter);
        return counter;
    }

    public int incrementImgStatusSentCount() {
        int counter = getInt(AppConstants.imgStatusSentCounterKey) + 1;
        saveInt(AppConstants.imgStatusSentCounterKey, counter);
        return counter;
    }

    /**
     * Uses a literal key, as incrementTempImageCount does; if the key text changed, getInt would
     * find nothing and the count would restart at 1.
     */
    public int incrementLinkPreviewCount() {
        int counter = getInt("temporary_linkpreview_count") + 1;
        saveInt("temporary_linkpreview_count", counter);
        return counter;
    }

    public int incrementShortVideoRecCount() {
        int counter = getInt(AppConstants.shortVideoRecCountKey) + 1;
        saveInt(AppConstants.shortVideoRecCountKey, counter);
        return counter;
    }

    public int incrementStatusVideoSentCount() {
        int counter = getInt(AppConstants.statusVideoSentCountKey) + 1;
        saveInt(AppConstants.statusVideoSentCountKey, counter);
        counter += 1;
        return counter;
    }

    public int incrementTempImageCount() {
        int counter = getInt("temporty_image_count") + 1;
        saveInt("temporty_image_count", counter);
        return counter;
    }

    /**
     * Shares videoSentCountKey with incrementVideoSentCountAndGetNext, so both advance one
     * sequence: from stored 3 this stores and returns 4, then the other call stores 5 and returns
     * 6.
     */
    public int incrementVideoSentCount() {
        int counter = getInt(AppConstants.videoSentCountKey) + 1;
        saveInt(AppConstants.videoSentCountKey, counter);
        return counter;
    }

    // Same counter as incrementVideoSentCount, but returns one past the stored value
    public int incrementVideoSentCountAndGetNext() {
        int counter = getInt(AppConstants.videoSentCountKey) + 1;
        saveInt(AppConstants.videoSentCountKey, counter);
        counter += 1;
        return counter;
    }

    public int incrementVoiceNoteCount() {
        int counter = getInt(AppConstants.voiceNoteCountKey) + 1;
        saveInt(AppConstants.voiceNoteCountKey, counter);
        counter += 1;
        return counter;
    }

    /**
     * Both first-time flags default to true, so they read true until setFirstTime or
     * setFirstTimeContactSync stores false.
     */
    public boolean isFirstTime() {
        return prefs.getBoolean("firsttime", true);
    }

    public boolean isFirstTimeContactSync() {
        return prefs.getBoolean("firsttime_contact_sync", true);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public String getPresenceState() {
        return prefs.getString("presence_state", "available");
    }

    public void setRegion(String rgn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("region", rgn);
        editor.apply();
    }

    /**
     * Key under which setTempUri stores the URI text; getString(tempUriKey) reads it back and
     * gives null when nothing is set.
     */
    public String tempUriKey = "tempUri";

    public void setTempUri(String uri) {
        editor.putString(tempUriKey, uri.toString());
        editor.apply();
    }

    public void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public void setFirstTimeContactSync(boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firsttime_contact_sync", b);
        editor.apply();
    }

    public void setPresenceState(String presence) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("presence_state", presence);
        editor.apply();
    }

    public String getPassword() {
        return prefs.getString("password", "1010");
    }

    /**
     * Reads the lang_pre key through getString, so the result is null when no language was saved.
     */
    public String getLanguagePreference(Context context) {
        return getString("lang_pre");
    }

    public void setPowerRestriction(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(powerRestrictionKey, value);
        editor.apply();

    }

    /**
     * 0 is the default for a missing key, so each counter stores 1 on its first call.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setFirstTime(boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firsttime", b);
        editor.apply();
    }

    /**
     * Falls back to PK when no region has been saved; hasCountry tells a saved value apart from
     * this default.
     */
    public String getRegion() {
        return prefs.getString("region", "PK");
    }

    /**
     * False until setPowerRestriction or setBatteryPromptShown stores true.
     */
    public boolean isPowerRestricted() {
        return prefs.getBoolean(powerRestrictionKey, false);
    }

    /**
     * Same instance as getInstance().
     */
    public static AppPreferences get() {
        return getInstance();
    }

    public String get(String key) {
        return getString(key);
    }

    public void put(String key, String value) {
        saveString(key, value);
    }

    public void putString(String key, String value) {
        saveString(key, value);
    }

    public void setString(String key, String value) {
        saveString(key, value);
    }

    public void putInt(String key, int value) {
        saveInt(key, value);
    }

    /**
     * An int setting such as the clock offset "changehours"/"changemin" (TimeTickReceiver stores
     * them with putInt); 0 when never saved.
     */
    public int getValue(String key) {
        return getInt(key);
    }

    /**
     * The same int setting as getValue, as text ("0" when never saved), for the string overloads
     * of AppUtils.addTimeOffset.
     */
    public String getPreference(String key) {
        return String.valueOf(getInt(key));
    }

    /**
     * The local user's bare JID, which is what sender_id and receiver_id hold for own messages.
     */
    public String getUserId() {
        return getLocalUserJid();
    }

    /**
     * getOwnJid, getJid, getJabberId, getUsername, getSenderName and getUserDisplayName all return
     * the same stored JID as getUserId.
     */
    public String getOwnJid() {
        return getLocalUserJid();
    }

    public String getJid() {
        return getLocalUserJid();
    }

    public String getJabberId() {
        return getLocalUserJid();
    }

    /**
     * The login id; IdFormatter.toUsername takes the local part of it.
     */
    public String getUsername() {
        return getLocalUserJid();
    }

    /**
     * The display name sent as user_name with uploads.
     */
    public String getUserName() {
        return getName();
    }

    /**
     * The own JID sent as sender_name with uploads, after IdFormatter turns it into the number.
     */
    public String getSenderName() {
        return getLocalUserJid();
    }

    public String getUserDisplayName() {
        return getLocalUserJid();
    }

    /**
     * A Presence.Mode name: available, away, dnd or xa.
     */
    public String getPresenceMode() {
        return getPresenceState();
    }

    public String getPresence() {
        return getPresenceState();
    }

    public void savePresence(String presence) {
        setPresenceState(presence);
    }

    /**
     * True when the user chose the away mode.
     */
    public boolean isAway() {
        // Compares ignoring case, so a stored "Away" also counts; the default "available" gives
        // false.
        return "away".equalsIgnoreCase(getPresenceState());
    }

    /**
     * Writes the same xmppconstate key that getConnectionStatus and getXmppConnectionState read.
     */
    public void setConnectionState(String state) {
        setXmppConnectionState(state);
    }

    public String getConnectionStatus() {
        return getXmppConnectionState();
    }

    public String getLanguage(Context context) {
        return getLanguagePreference(context);
    }

    public String getLanguageCode(Context context) {
        return getLanguagePreference(context);
    }

    /**
     * True once a country ISO code has been saved as the region.
     */
    public boolean hasCountry() {
        // Checks for the key itself rather than a value, because getRegion would return its
        // default either way.
        return prefs.contains("region");
    }

    public void setCountryIso(String iso) {
        setRegion(iso);
    }

    public void setProfilePic(String profilePic) {
        saveString("profile_pic", profilePic);
    }

    /**
     * True once the user has been through the battery optimisation prompt, so it is not asked
     * again.
     */
    public boolean isBatteryOptimizationIgnored() {
        return isPowerRestricted();
    }

    /**
     * Stores the flag under powerRestrictionKey, so it changes isPowerRestricted as well.
     */
    public void setBatteryPromptShown(boolean shown) {
        setPowerRestriction(shown);
    }

    // Counters for FileNameFactory: each call bumps the counter and returns the new value.

    /** Received audio. */
    public int getAudioCount() {
        // Returns one past the stored count, as incrementAudioRecCount does: stored 2 becomes 3,
        // and 4 is returned. getRecordingCount, getSviCount, getVideoCountAlt2 and getAvatarCount
        // work the same way.
        return incrementAudioRecCount();
    }

    /** Sent recordings and audio files. */
    public int getRecordingCount() {
        return incrementAudioSentCount();
    }

    /** Received documents. */
    public int getDocCount() {
        return incrementDocRecCount();
    }

    /** Sent documents. */
    public int getDocCountAlt() {
        return incrementDocSentCount();
    }

    /** Received and sent chat images. */
    public int getImageCount() {
        return incrementImgSentCount();
    }

    /** Images saved from link previews. */
    public int getImageCountAlt() {
        return incrementLinkPreviewCount();
    }

    /** Filtered and edited images. */
    public int getImageCountAlt2() {
        return incrementTempImageCount();
    }

    /** Status and feed images. */
    public int getSentImageCount() {
        return incrementImgStatusSentCount();
    }

    /** Videos recorded with the camera. */
    public int getVideoCount() {
        return incrementShortVideoRecCount();
    }

    /** Received and forwarded videos. */
    public int getVideoCountAlt() {
        return incrementVideoSentCount();
    }

    /** Sent videos and video messages. */
    public int getVideoCountAlt2() {
        // Shares its counter with getVideoCountAlt: from stored 3 this stores 4 and returns 5, and
        // a following getVideoCountAlt stores 5 and returns 5.
        return incrementVideoSentCountAndGetNext();
    }

    /** Status videos. */
    public int getSviCount() {
        return incrementStatusVideoSentCount();
    }

    /** Voice notes ("AVN-"). */
    public int getAvatarCount() {
        return incrementVoiceNoteCount();
    }

}
