package app.gallery.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.brideto.brideto.Activities.HeyPickupApplication;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for the stored time and date texts, random file-name tokens, the network state
 * and opening files. Formats: time_stamp "HH:mm", date_stamp "dd/MM/yyyy", call log time
 * "dd/MM/yyyy HH:mm", status set/expiry times "yyyy-MM-dd HH:mm:ss" (sortable, compared in SQL).
 */
public class AppUtils {

    private static final String TIME_FORMAT = "HH:mm";
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String DATE_TIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String FILE_PROVIDER_AUTHORITY = "com.brideto.brideto.fileprovider";

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat per call, because instances are not thread-safe. Locale.ENGLISH
        // keeps ASCII digits and the fixed patterns. The device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static String getCurrentTime() {
        return formatTime(new Date());
    }

    public static String getCurrentDate() {
        return formatDate(new Date());
    }

    public static String getCurrentDateTime() {
        return formatDateTime(new Date());
    }

    public static Long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Now plus one day, the expiry of a status. */
    public static Long getTomorrowMillis() {
        // Adds exactly 24 hours of milliseconds, not one calendar day, so across a daylight-saving
        // change the expiry clock time moves by an hour.
        return System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
    }

    /** Expiry time of a status set now. */
    public static Long getExpiryTimeMillis() {
        return getTomorrowMillis();
    }

    public static String formatTime(Date date) {
        return format(TIME_FORMAT, date);
    }

    public static String formatDate(Date date) {
        return format(DATE_FORMAT, date);
    }

    public static String formatDateTime(Date date) {
        return format(DATE_TIME_FORMAT, date);
    }

    public static String formatTimestamp(long millis) {
        return format(TIMESTAMP_FORMAT, new Date(millis));
    }

    /** Date and time of a last-activity instant. */
    public static String formatActiveStatus(Long millis) {
        // A null argument throws NullPointerException on unboxing.
        return formatDateTime(new Date(millis));
    }

    /** A media length in milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        // Truncates to whole seconds: 59,999 ms gives "0:59", and 3,723,000 ms gives "1:02:03".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }

    /**
     * Shifts a time ("HH:mm" or "dd/MM/yyyy HH:mm") by the clock-change offsets kept in the
     * "changehours"/"changemin" preferences and returns the result as "HH:mm".
     */
    public static String addTimeOffset(String time, int hours, int minutes) {
        String pattern = time.contains("/") ? DATE_TIME_FORMAT : TIME_FORMAT;
        // Parsing with a ParsePosition returns null instead of throwing when the text fits neither
        // pattern, and setTime then throws.
        Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(time, new ParsePosition(0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries over the day, but only "HH:mm" is returned. For example, 23:30 plus
        // 1 h 45 min gives "01:15".
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, minutes);
        return formatTime(calendar.getTime());
    }

    /** As {@link #addTimeOffset(String, int, int)} with the offsets as text. */
    public static String addTimeOffset(String time, String hours, String minutes) {
        // Non-numeric text throws NumberFormatException. Negative offsets such as "-1" are
        // accepted.
        return addTimeOffset(time, Integer.parseInt(hours), Integer.parseInt(minutes));
    }

    /** A short random token (10 hex characters) that keeps generated file names unique. */
    public static String generateRandomToken() {
        // A random UUID has 32 hex digits without dashes. The first 10 lie before its fixed
        // version digit, so all 40 bits are random.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) HeyPickupApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network when this is null.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the file in another app with the MIME type of its extension (any type when unknown).
     * The type passed in (FileInfo's "pdf", "word", ...) is not a MIME type and is not used.
     */
    public static void openFile(Context context, String type, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the FileProvider declared for the app, and the file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file),
                mimeType == null ? "*/*" : mimeType);
        // The read grant lets the receiving app open the content URI. NEW_TASK allows starting
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
