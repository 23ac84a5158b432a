package com.brideto.brideto.AudioMessageDesign;

import java.util.Locale;

/**
 * Formats media lengths for the audio and video rows of the chat.
 */
public class TimeFormatter {

    /**
     * Returns "mm:ss", or "h:mm:ss" from one hour on; a negative length counts as 0, so the
     * shortest result is "00:00".
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
