/*
 * Resolves content, file and bare-path Uris to file paths, and copies files byte for byte.
 * resolvePath returns file Uris directly and maps storage and media document Uris through their
 * document id. For other content Uris it asks MediaStore's DATA column through queryDataColumn.
 * getPath falls back to copyToCache when a content Uri yields no readable file; getFilePath throws
 * in that case instead.
 */
package app.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	
	/**
	 * Streams the source to the destination in 1 KB chunks and returns true. Any exception is
	 * logged and gives false, and a destination opened before the failure may be left partly
	 * written.
	 */
	public static Boolean copyFile(String sourcePath, String destPath)
	{  
		Boolean copyBool = true;
		
		try
		{
			InputStream myInput = new FileInputStream(sourcePath);
			OutputStream myOutput = new FileOutputStream(destPath);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))!=-1){
				myOutput.write(buffer, 0, length);
			}
			myInput.close();
			myOutput.flush();
			myOutput.close();
		}catch (FileNotFoundException e)
		{
			Log.e("tag", e.getMessage());
			copyBool = false;
		}
		catch(Exception e)
		{
			Log.e("tag", e.getMessage());
			copyBool = false;
		}
		
		return copyBool;
	}

	/**
	 * Resolves a file:// or content:// Uri (or a Uri parsed from a plain path) to a file path.
	 * Documents and media items are looked up in MediaStore; content that has no file path is
	 * copied into the app's cache and that copy's path is returned. Null if nothing works.
	 */
	public static String getPath(Context context, Uri uri)
	{
		String path = resolvePath(context, uri);
		// The cache copy is made only for content Uris whose resolved path is missing or
		// unreadable. File and bare-path Uris return their path even when no file is there.
		if (uri != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())
				&& (path == null || !new File(path).canRead())) {
			path = copyToCache(context, uri);
		}
		return path;
	}

	/**
	 * The path the Uri names or MediaStore gives for it, without copying; null if none.
	 */
	private static String resolvePath(Context context, Uri uri)
	{
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme, such as one parsed from "/sdcard/a.jpg", is treated as a plain
		// path and returns "/sdcard/a.jpg".
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		// Schemes other than file and content, such as http, give null.
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return null;
		}
		String path = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids take the form type:rest. For example, "image:1234" splits into
			// ["image", "1234"] and is looked up as _id 1234 in the image table, while
			// "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg".
			// Non-primary volumes, other types and other document authorities leave the path null.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					path = Environment.getExternalStorageDirectory() + File.separator + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null) {
					path = queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
				}
			}
		} else {
			// Content Uris that are not document Uris are queried directly for their DATA column.
			path = queryDataColumn(context, uri, null, null);
		}
		return path;
	}

	/**
	 * The readable file the Uri stands for. Content that has no such file throws, so that the
	 * caller copies the stream where it wants it (the app's cache lies in its private data).
	 */
	public static String getFilePath(Context context, Uri uri) throws FileNotFoundException
	{
		String path = resolvePath(context, uri);
		// A path that resolves but cannot be read fails the same way as no path at all.
		if (path == null || !new File(path).canRead()) {
			throw new FileNotFoundException("No readable file for " + uri);
		}
		return path;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
					selection, selectionArgs, null);
			// Only the first row is read. No rows, a missing DATA column, or an exception from the
			// provider all give null.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				return index >= 0 ? cursor.getString(index) : null;
			}
		} catch (Exception e) {
			Log.e("tag", "No file path for " + uri + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri)
	{
		String name = null;
		Cursor cursor = null;
		try {
			// The display name is used only to name the copy. If it cannot be read, the name falls
			// back to shared_ plus the current time in milliseconds.
			cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			Log.e("tag", "No display name for " + uri + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (name == null) {
			name = "shared_" + System.currentTimeMillis();
		}
		// getName() keeps only the last path segment, so a display name like "a/b.jpg" is written
		// as b.jpg directly in the cache directory. A later copy with the same name overwrites the
		// earlier one.
		File target = new File(context.getCacheDir(), new File(name).getName());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// A provider that returns no stream makes the copy give null.
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
			return target.getAbsolutePath();
		} catch (Exception e) {
			// Any read or write failure returns null, and a partly written target file stays in
			// the cache.
			Log.e("tag", "Cannot copy " + uri + ": " + e.getMessage());
			return null;
		}
	}
}
