// Stand-in for the link preview library (not served here): only the members this app calls.
package com.leocardz.link.preview.library;

/** Callbacks of TextCrawler.makePreview, both on the main thread. */
public interface LinkPreviewCallback {

    /** The page is about to be fetched. */
    void onPre();

    /** The page was read; isNull is true when nothing could be read (sourceContent is then empty). */
    void onPos(SourceContent sourceContent, boolean isNull);
}
