package app.chat;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;

import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.gallery.util.FileNameFactory;

import java.io.IOException;

/**
 * Image-load listener for LinkCrawlCallback; the same as MediaSaveListener except that it also
 * sanitizes on a null bitmap.
 */
class LinkSaveListener implements f.j.a.b.o.a {
    final LinkCrawlCallback crawlCallback;
    final f.i.a.a.a.d_2 linkPreviewData;
    final boolean[] imageLoaded;

    LinkSaveListener(LinkCrawlCallback callback, f.i.a.a.a.d_2 linkPreviewData, boolean[] imageLoaded) {
        this.crawlCallback = callback;
        this.linkPreviewData = linkPreviewData;
        this.imageLoaded = imageLoaded;
    }
    @Override
    public void a(String imageUri, View view, f.j.a.b.j.b failReason) {
        // Failure still stores the text part of the preview, with no image path.
        crawlCallback.chatAdapter.sanitizeLinkPreview(linkPreviewData);
        crawlCallback.chatAdapter.updateLinkPreview(crawlCallback.messageId, linkPreviewData.g(),
                linkPreviewData.b());
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {

        if (loadedImage != null) {
            // Marks the shared flag held by the crawl callback that created this listener.
            imageLoaded[0] = true;
            crawlCallback.viewHolder.thumbnail = loadedImage;

            String imageFileName = FileNameFactory.createPhotoFileName();
            try {
                // On IOException the previous linkPreviewPath value stays and is written as
                // media_name.
                crawlCallback.chatAdapter.linkPreviewPath = crawlCallback.chatAdapter.saveBitmapToCache(crawlCallback.viewHolder.thumbnail, imageFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            crawlCallback.chatAdapter.sanitizeLinkPreview(linkPreviewData);

            ContentValues values = new ContentValues();
            values.put("link_title", linkPreviewData.g());
            values.put("link_desp", linkPreviewData.b());
            values.put("media_name", crawlCallback.chatAdapter.linkPreviewPath);

            // The row is chosen by message id, so a preview is written only for the message this
            // crawl belongs to.
            crawlCallback.chatAdapter.context.getContentResolver().
                    update(MyContentProviders.conversationUri, values, "id=" + String.valueOf(crawlCallback.messageId), null);

        } else {
            crawlCallback.chatAdapter.sanitizeLinkPreview(linkPreviewData);
            crawlCallback.chatAdapter.updateLinkPreview(crawlCallback.messageId, linkPreviewData.g(),
                    linkPreviewData.b());

        }
    }

    @Override
    public void b(String imageUri, View view) {

    }
}
