package app.chat;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import f.i.a.a.a.a;

/**
 * Crawl result handler for one chat row; it fills or clears the row's link preview and the stored
 * preview for messageId.
 */
class CrawlCallback implements a {
    final ChatAdapter2 chatAdapter;
    final ChatAdapter2.ChatViewHolder viewHolder;
    final String messageText;
    final Cursor cursor;
    final int position;
    final Long messageId;
    CrawlCallback(ChatAdapter2 chatAdapter,ChatAdapter2.ChatViewHolder viewHolder, String messageText,
                         Cursor cursor, int position, Long messageId) {
        this.chatAdapter = chatAdapter;
        this.viewHolder = viewHolder;
        this.messageText = messageText;
        this.cursor = cursor;
        this.position = position;
        this.messageId = messageId;
    }
    @Override
    public void a() {
        // Crawl was cancelled or failed: reset every preview field so a recycled holder shows none
        // of a previous message's preview.
        viewHolder.thumbnails = null;
        viewHolder.layoutState = 0;
        viewHolder.thumbnail = null;

        viewHolder.mediaUrlCopy = "";
        viewHolder.mediaPath = "";
        viewHolder.thumbUrl = "";
        viewHolder.mediaName = "";

        viewHolder.successLayout.setVisibility(View.GONE);
        viewHolder.failedLayout.setVisibility(View.VISIBLE);
        viewHolder.messageText.setText(messageText);
        // The plain text layout is shown again, so timestamp and delivery status are bound once
        // more.
        chatAdapter.bindTimeStamp(viewHolder,cursor,position);
        chatAdapter.bindDeliveryStatus(viewHolder,cursor);
    }

    @Override
    public void a(final f.i.a.a.a.d_2 linkpreviewdatap, boolean isNull) {
        // A blank value from c() counts the same as no result; the stored preview is removed.
        if (isNull || linkpreviewdatap.c().equals("")) {
            chatAdapter.sanitizeLinkPreview(linkpreviewdatap);
            chatAdapter.clearLinkPreview(messageId);
            viewHolder.linkPreviewLoader.a();
            Log.e("textCrawler", "1 cancel");
        } else {

            // One slot per reported image, though only the first image is ever loaded here.
            viewHolder.thumbnails = new Bitmap[linkpreviewdatap.e().size()];

            linkpreviewdatap.f();
            final boolean[] imageLoaded = {false};

            // With no images the preview is stored at once; otherwise storing waits for the image
            // loader's listener.
            if(linkpreviewdatap.e().size() > 0) {
                String link = (String) linkpreviewdatap.e().get(0) ;
                // YouTube pages report a relative placeholder image; show the site icon instead
                if(link.equals("/yts/img/yt_1200-vfl4C3T0K.png")) {
                    link = "https://s.ytimg.com/yts/img/favicon_32-vfl8NGn4k.png";
                }
                try{

                    // Loads asynchronously; the holder fields below are set before the listener
                    // runs.
                    f.j.a.b.d_2.b().a(link,
                            viewHolder.linkImage, null, new MediaSaveListener(this, linkpreviewdatap, imageLoaded), new f.j.a.b.o.b() {
                                @Override
                                public void a(String imageUri, View view, int current, int total) {

                                }
                            });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                chatAdapter.sanitizeLinkPreview(linkpreviewdatap);
                chatAdapter.updateLinkPreview(messageId, linkpreviewdatap.g(),
                        linkpreviewdatap.b());
            }



            // These are filled for every usable result, whatever the image load does.
            viewHolder.mediaName = linkpreviewdatap.g();
            viewHolder.thumbUrl = linkpreviewdatap.b();
            viewHolder.mediaPath = linkpreviewdatap.h();
            viewHolder.mediaUrlCopy = linkpreviewdatap.a();
            viewHolder.linkPreviewLoader.a();
            Log.e("textCrawler", "2 cancel");
        }
    }
}
