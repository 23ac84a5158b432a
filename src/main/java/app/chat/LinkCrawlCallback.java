package app.chat;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import f.i.a.a.a.a;

/**
 * Crawl result handler for a link row; the same as CrawlCallback except that it skips delivery
 * status and does not sanitize before clearing.
 */
class LinkCrawlCallback implements a {
    final ChatAdapter2 chatAdapter;
    final ChatAdapter2.ChatViewHolder viewHolder;
    final String messageText;
    final Cursor cursor;
    final int position;
    final Long messageId;
    LinkCrawlCallback(ChatAdapter2 chatAdapter, ChatAdapter2.ChatViewHolder viewHolder, String messageText,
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
        // Reset all preview state so a reused holder shows no earlier message's preview.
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
        chatAdapter.bindTimeStamp(viewHolder,cursor,position);
    }

    @Override
    public void a(final f.i.a.a.a.d_2 linkpreviewdatap, boolean isNull) {
        // An empty value from c() is treated as no preview and clears what is stored for
        // messageId.
        if (isNull || linkpreviewdatap.c().equals("")) {
            chatAdapter.clearLinkPreview(messageId);
            viewHolder.linkPreviewLoader.a();
            Log.e("textCrawler", "1 cancel");
        } else {

            // Sized to the image list, but only index 0 is used.
            viewHolder.thumbnails = new Bitmap[linkpreviewdatap.e().size()];
            final boolean[] imageLoaded = {false};

            // Without an image the text preview is saved now; with one, the listener saves it when
            // the load ends.
            if(linkpreviewdatap.e().size() > 0) {
                String link = (String) linkpreviewdatap.e().get(0) ;
                // YouTube pages report a relative placeholder image; show the site icon instead
                if(link.equals("/yts/img/yt_1200-vfl4C3T0K.png")) {
                    link = "https://s.ytimg.com/yts/img/favicon_32-vfl8NGn4k.png";
                }
                try{

                    // Asynchronous load; control reaches the holder assignments below before any
                    // listener callback.
                    f.j.a.b.d_2.b().a(link,
                            viewHolder.linkImage, null, new LinkSaveListener(this, linkpreviewdatap, imageLoaded), new f.j.a.b.o.b() {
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

            // Set whatever happens to the image load.
            viewHolder.mediaName = linkpreviewdatap.g();
            viewHolder.thumbUrl = linkpreviewdatap.b();
            viewHolder.mediaPath = linkpreviewdatap.h();
            viewHolder.mediaUrlCopy = linkpreviewdatap.a();
            viewHolder.linkPreviewLoader.a();
            Log.e("textCrawler", "2 cancel");
        }
    }
}
