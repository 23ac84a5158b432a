/*
 * Applies a link preview crawl result to one chat message's view holder and stored conversation
 * row. onPre clears the holder's link fields, shows the failed layout with the plain text and
 * binds the timestamp. onPos clears the stored preview when nothing came back. Otherwise it loads
 * the first image with a LinkSaveListener, which persists the image path with title and
 * description; with no images it stores title and description at once. It then copies the link
 * fields into the holder and cancels its loader.
 */
package app.chat;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.leocardz.link.preview.library.LinkPreviewCallback;

class LinkCrawlCallback implements LinkPreviewCallback {
    final ChatAdapter chatAdapter;
    final ChatAdapter.ChatViewHolder viewHolder;
    final String messageText;
    final Cursor cursor;
    final int position;
    final Long messageId;
    LinkCrawlCallback(ChatAdapter chatAdapter, ChatAdapter.ChatViewHolder viewHolder, String messageText,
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
        // layoutState returns to 0 along with the other fields, so nothing from an earlier preview
        // carries into this crawl.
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
    }

    @Override
    public void onPos(final com.leocardz.link.preview.library.SourceContent linkPreviewData, boolean isNull) {
        // An empty value from getFinalUrl() is treated as no preview and clears what is stored for
        // messageId.
        if (isNull || linkPreviewData.getFinalUrl().equals("")) {
            chatAdapter.clearLinkPreview(messageId);
            viewHolder.linkPreviewLoader.cancel();
            Log.e("textCrawler", "1 cancel");
        } else {

            viewHolder.thumbnails = new Bitmap[linkPreviewData.getImages().size()];
            // Shared with LinkSaveListener through one array element so the listener can mark a
            // successful load.
            final boolean[] imageLoaded = {false};

            if(linkPreviewData.getImages().size() > 0) {
                String link = linkPreviewData.getImages().get(0) ;
                // YouTube pages report a relative placeholder image; show the site icon instead
                if(link.equals("/yts/img/yt_1200-vfl4C3T0K.png")) {
                    link = "https://s.ytimg.com/yts/img/favicon_32-vfl8NGn4k.png";
                }
                try{

                    // Asynchronous: the listener's callbacks may arrive after onPos has already
                    // filled the holder's text fields and cancelled its loader.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(link,
                            viewHolder.linkImage, null, new LinkSaveListener(this, linkPreviewData, imageLoaded), new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                                }
                            });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                chatAdapter.sanitizeLinkPreview(linkPreviewData);
                chatAdapter.updateLinkPreview(messageId, linkPreviewData.getTitle(),
                        linkPreviewData.getDescription());
            }

            // Filled from the crawl result whether or not the image has loaded yet.
            viewHolder.linkTitle = linkPreviewData.getTitle();
            viewHolder.linkDescription = linkPreviewData.getDescription();
            viewHolder.linkUrl = linkPreviewData.getUrl();
            viewHolder.canonicalUrl = linkPreviewData.getCannonicalUrl();
            viewHolder.linkPreviewLoader.cancel();
            Log.e("textCrawler", "2 cancel");
        }
    }
}
