package com.brideto.brideto.videoTrimmer.listeners;

import android.net.Uri;

/**
 * Progress of a trim. onTrimResult and onError may arrive on a background thread.
 */
public interface TrimVideoListener {
    /**
     * Called from the save click, before the worker thread starts.
     */
    void onTrimStarted();

    /**
     * The trimmed clip was written; uri points at the new file.
     */
    void onTrimResult(Uri uri);

    void onError(String message);
}
