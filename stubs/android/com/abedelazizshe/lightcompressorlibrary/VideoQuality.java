// Stand-in for the LightCompressor library (not served here): only the members this app calls.
package com.abedelazizshe.lightcompressorlibrary;

/** Requested output quality. The stand-in does not re-encode, so the source's quality is kept. */
public enum VideoQuality {
    /**
     * Only MEDIUM is defined here; the library offers other quality levels too.
     */
    MEDIUM
}
