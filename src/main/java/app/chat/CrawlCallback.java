/*
 * Applies a link preview crawl result to one chat message's view holder and to its stored row.
 * onPre resets the holder, shows the failed layout with the plain text, and binds the timestamp
 * and delivery status. onPos either clears the stored preview, or starts loading the first image
 * through a MediaSaveListener that persists it. When there is no image, onPos stores the title and
 * description at once. In both found cases it fills the holder's link fields and cancels the
 * holder's loader.
 */
package app.chat;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.leocardz.link.preview.library.LinkPreviewCallback;

class CrawlCallback implements LinkPreviewCallback {
    final ChatAdapter chatAdapter;
    final ChatAdapter.ChatViewHolder viewHolder;
    final String messageText;
    final Cursor cursor;
    final int position;
    final Long messageId;
    CrawlCallback(ChatAdapter chatAdapter,ChatAdapter.ChatViewHolder viewHolder, String messageText,
                         Cursor cursor, int position, Long messageId) {
        this.chatAdapter = chatAdapter;
        this.viewHolder = viewHolder;
        this.messageText = messageText;
        this.cursor = cursor;
        this.position = position;
        this.messageId = messageId;
    }
    @Override
    public void onPre() {
        viewHolder.thumbnails = null;
        viewHolder.layoutState = 0;
        viewHolder.thumbnail = null;

        viewHolder.canonicalUrl = "";
        viewHolder.linkUrl = "";
        viewHolder.linkDescription = "";
        viewHolder.linkTitle = "";

        viewHolder.successLayout.setVisibility(View.GONE);
        viewHolder.failedLayout.setVisibility(View.VISIBLE);
        viewHolder.messageText.setText(messageText);
        chatAdapter.bindTimeStamp(viewHolder,cursor,position);
        chatAdapter.bindDeliveryStatus(viewHolder,cursor);
    }

    @Override
    public void onPos(final com.leocardz.link.preview.library.SourceContent linkPreviewData, boolean isNull) {
        // A blank value from getFinalUrl() counts the same as no result; the stored preview is removed.
        if (isNull || linkPreviewData.getFinalUrl().equals("")) {
            chatAdapter.sanitizeLinkPreview(linkPreviewData);
            chatAdapter.clearLinkPreview(messageId);
            viewHolder.linkPreviewLoader.cancel();
            Log.e("textCrawler", "1 cancel");
        } else {

            // Sized to the number of images found, but left unfilled here.
            viewHolder.thumbnails = new Bitmap[linkPreviewData.getImages().size()];

            linkPreviewData.getMetaTags();
            // One-element array handed to the listener so it can record that the image arrived.
            final boolean[] imageLoaded = {false};

            if(linkPreviewData.getImages().size() > 0) {
                String link = linkPreviewData.getImages().get(0) ;
                // YouTube pages report a relative placeholder image; show the site icon instead
                if(link.equals("/yts/img/yt_1200-vfl4C3T0K.png")) {
                    link = "https://s.ytimg.com/yts/img/favicon_32-vfl8NGn4k.png";
                }
                try{

                    // The load may finish after onPos returns. The listener then stores the bitmap
                    // and writes the preview columns, or on failure falls back to title and
                    // description.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(link,
                            viewHolder.linkImage, null, new MediaSaveListener(this, linkPreviewData, imageLoaded), new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                                }
                            });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no image, title and description are stored straight away.
                chatAdapter.sanitizeLinkPreview(linkPreviewData);
                chatAdapter.updateLinkPreview(messageId, linkPreviewData.getTitle(),
                        linkPreviewData.getDescription());
            }



            // These are set right after the load is started, without waiting for the image.
            viewHolder.linkTitle = linkPreviewData.getTitle();
            viewHolder.linkDescription = linkPreviewData.getDescription();
            viewHolder.linkUrl = linkPreviewData.getUrl();
            viewHolder.canonicalUrl = linkPreviewData.getCannonicalUrl();
            viewHolder.linkPreviewLoader.cancel();
            Log.e("textCrawler", "2 cancel");
        }
    }
}
