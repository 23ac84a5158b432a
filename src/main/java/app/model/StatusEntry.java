/*
 * Plays two roles: the constructor that takes a database creates the statuses table, while the
 * no-argument constructor gives a serializable status value. As a value, it keeps a send time,
 * media path, state and status state, and the getters return only what the setters stored.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class StatusEntry implements Serializable {

    private static final String ID = "id";

    private static final String MEDIA_NAME = "media_name";

    private static final String MEDIA_LOCAL_PATH = "status_media_path";

    private static final String MIME_TYPE = "mimetype";

    private static final String STATUS_STATE = "status_state";

    private static final String DOWNLOAD_URL = "status_download_url";

    private static final String DELIVERY_MESSAGE_ID = "delivery_s_id";
    private static final String SENDER_ID = "sender_id";

    private static final String DELIVERY_STATUS = "delivery_s";

    public static final String SET_TIME = "set_time";

    private static final String EXPIRY_TIME = "exp_time";

    private static final String DIR_TYPE = "dir_type";

    /**
     * Holds twelve names, the same set as CREATE_TABLE in another order; set_time and exp_time are
     * TEXT in the table, while the value object keeps time as a long.
     */
    public static final String[] COLUMNS = { ID, SENDER_ID, STATUS_STATE, DELIVERY_STATUS, DOWNLOAD_URL, SET_TIME, EXPIRY_TIME, MEDIA_LOCAL_PATH, MIME_TYPE, MEDIA_NAME, DIR_TYPE,DELIVERY_MESSAGE_ID };

    /**
     * id autoincrements, and status_state, set_time and exp_time have TEXT affinity, so times
     * stored here sort as strings; for example "10" sorts before "9".
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS  statuses(" +
                    ID + " INTEGER PRIMARY KEY  AUTOINCREMENT," +
                    SENDER_ID + " TEXT," +
                    DOWNLOAD_URL + " TEXT," +
                    STATUS_STATE + " TEXT," +
                    EXPIRY_TIME + " TEXT," +
                    MEDIA_NAME + " TEXT, " +
                    MEDIA_LOCAL_PATH + " TEXT," +
                    MIME_TYPE + " TEXT," +
                    SET_TIME + " TEXT," +
                    DIR_TYPE + " TEXT," +
                    DELIVERY_MESSAGE_ID + " TEXT," +
                    DELIVERY_STATUS + " TEXT " +
                    ");";

    /**
     * Runs CREATE_TABLE only when sqlite_master reports no statuses table; the instance's own
     * fields stay at their defaults.
     */
    public StatusEntry(SQLiteDatabase database) {

        Cursor cursor = database
                .query("sqlite_master", new String[]{}, "type='table' AND name='statuses';", null, null, null, null);

        int count = cursor.getCount();

        if(cursor == null || count == 0) {

            database.execSQL(CREATE_TABLE);
        }

        cursor.close();
    }

    /**
     * This setter and the others down to setDeliveryId store nothing, except setStatusState.
     */
    public void setStatusId(String statusId) {

    }

    public void setDownloadUrl(String downloadUrl) {
    }

    public void setMimeType(String mimeType) {
    }

    public void setExpiryTime(String expiryTime) {

    }



    public void setMediaName(String mediaName) {

    }

    public void setDirType(String dirType) {
    }

    public void setStatusState(String statusState) {
        this.statusState = statusState;
    }

    public void setDeliveryId(String deliveryId) {

    }

    /**
     * Only time, mediaPath, state, statusState and senderId hold values. senderId has no setter.
     */
    private long time;
    private String mediaPath,state,senderId,statusState;

    /**
     * Returns 0 until setTime is called.
     */
    public long getTime() {
        return time;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getState() {
        return state;
    }

    public String getSenderId() {
        return senderId;
    }

    /**
     * The status_state column: "read" once ShowStory has shown the status.
     */
    public String getStatusState() {
        return statusState;
    }

    /**
     * The status_download_url column, which StatusFragment.createStatusFromCursor passes to
     * setMediaPath, so it is the value getMediaPath returns. ShowStory streams it.
     */
    public String getStatusDownloadUrl() {
        return mediaPath;
    }

    /**
     * This field also feeds getStatusDownloadUrl, so setting it changes what both getters return.
     */
    public void setMediaPath(String mediaPath) {

        this.mediaPath = mediaPath;
    }

    /**
     * state is a separate field from statusState, so setState never changes what getStatusState
     * returns.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Value constructor: it leaves the strings null and time at 0, with no database access.
     */
    public StatusEntry(){

    }

}
