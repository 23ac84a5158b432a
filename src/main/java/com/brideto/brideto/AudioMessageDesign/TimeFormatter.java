package com.brideto.brideto.AudioMessageDesign;

import app.gallery.util.AppUtils;

/**
 * Formats media lengths for the audio and video rows of the chat.
 */
public class TimeFormatter {

    /** "m:ss", or "h:mm:ss" from one hour on (see AppUtils.formatDuration). */
    public static String formatDuration(long millis) {
        // For example, 65000 ms gives "1:05" and 3725000 ms gives "1:02:05".
        return AppUtils.formatDuration(millis);
    }
}
