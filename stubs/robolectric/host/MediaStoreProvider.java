// Stand-in for the device's media provider (android.provider.MediaStore, authority "media"), which
// Robolectric does not have: images and videos are rows of one table, written through
// openOutputStream into Environment.getExternalStorageDirectory()/RELATIVE_PATH/DISPLAY_NAME (the
// _data column), in a bucket named after that folder. Like the device's media scanner, a query
// first fills in the files' sizes and, as the media engine reads them, the videos' durations.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT,"
                + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT,"
                + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                + " _size INTEGER, orientation INTEGER DEFAULT 0, duration INTEGER)");
        return true;
    }

    /**
     * content://media/VOLUME/images|video|audio/media[/ID]: the media type is the third segment.
     */
    private static String mediaType(Uri uri) {
        // The volume segment is never read, so every volume shares this one table.
        return uri.getPathSegments().get(1);
    }

    /**
     * The rows of the Uri's media type (and id), then the caller's selection; args() gives the
     * values in the same order.
     */
    private static String where(Uri uri, String selection) {
        String where = uri.getPathSegments().size() > 3 ? "media_type = ? AND _id = ?" : "media_type = ?";
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        args.add(mediaType(uri));
        if (uri.getPathSegments().size() > 3) {
            args.add(uri.getLastPathSegment());
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String folder = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (folder == null) {
            folder = mediaType(uri).equals("video") ? Environment.DIRECTORY_MOVIES + "/" : Environment.DIRECTORY_PICTURES + "/";
        }
        File file = row.containsKey(MediaStore.MediaColumns.DATA)
                ? new File(row.getAsString(MediaStore.MediaColumns.DATA))
                : new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        long now = System.currentTimeMillis() / 1000;
        row.put("media_type", mediaType(uri));
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        long id = database.insert("files", null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> data = column(uri, MediaStore.MediaColumns.DATA);
        if (data.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(data.get(0));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return database.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * What the media scanner adds once a file is written: its size, modification time and, for a
     * video, its duration in milliseconds.
     */
    private void scan() {
        try (Cursor rows = database.query("files", new String[]{"_id", "_data", "media_type"},
                "_size IS NULL", null, null, null, null)) {
            while (rows.moveToNext()) {
                File file = new File(rows.getString(1));
                // A missing or empty file keeps its null _size, so the next query tries it again.
                if (!file.isFile() || file.length() == 0) {
                    continue;
                }
                ContentValues scanned = new ContentValues();
                scanned.put(MediaStore.MediaColumns.SIZE, file.length());
                scanned.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                if (rows.getString(2).equals("video")) {
                    try {
                        scanned.put(MediaStore.MediaColumns.DURATION, MediaEngine.lengthMillis(Files.readAllBytes(file.toPath())));
                    } catch (IOException e) {
                        continue;
                    }
                }
                database.update("files", scanned, "_id = ?", new String[]{rows.getString(0)});
            }
        }
    }

    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = database.query("files", new String[]{column}, where(uri, null), args(uri, null), null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    @Override
    public String getType(Uri uri) {
        List<String> types = column(uri, MediaStore.MediaColumns.MIME_TYPE);
        return types.isEmpty() ? null : types.get(0);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the rows go and the files stay on disk. The device's media provider deletes the
        // files too.
        return database.delete("files", where(uri, selection), args(uri, selectionArgs));
    }
}
