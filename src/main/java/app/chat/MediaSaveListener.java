/*
 * Handles the preview image load started by CrawlCallback and records the result in the message's
 * conversation row. On success the bitmap becomes the holder's thumbnail and is cached under a
 * generated file name. Its path is then stored as media_name along with title and description. A
 * failed load stores title and description through updateLinkPreview. A null bitmap does the same
 * without first calling sanitizeLinkPreview, and a cancelled load stores nothing.
 */
package app.chat;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;

import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.gallery.util.FileNameFactory;

import java.io.IOException;

class MediaSaveListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final CrawlCallback crawlCallback;
    final com.leocardz.link.preview.library.SourceContent linkPreviewData;
    final boolean[] imageLoaded;

    MediaSaveListener(CrawlCallback callback, com.leocardz.link.preview.library.SourceContent linkPreviewData, boolean[] imageLoaded) {
        this.crawlCallback = callback;
        this.linkPreviewData = linkPreviewData;
        this.imageLoaded = imageLoaded;
    }
    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

        crawlCallback.chatAdapter.sanitizeLinkPreview(linkPreviewData);
        crawlCallback.chatAdapter.updateLinkPreview(crawlCallback.messageId, linkPreviewData.getTitle(),
                linkPreviewData.getDescription());
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        if (loadedImage != null) {
            // Marks the shared flag only when a bitmap was really delivered.
            imageLoaded[0] = true;
            crawlCallback.viewHolder.thumbnail = loadedImage;

            String imageFileName = FileNameFactory.createLinkPreviewImageFileName();
            try {
                // The cache path is kept in the adapter's linkPreviewPath field and read back for
                // the row update below.
                crawlCallback.chatAdapter.linkPreviewPath = crawlCallback.chatAdapter.saveBitmapToCache(crawlCallback.viewHolder.thumbnail, imageFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            crawlCallback.chatAdapter.sanitizeLinkPreview(linkPreviewData);

            ContentValues values = new ContentValues();
            values.put("link_title", linkPreviewData.getTitle());
            values.put("link_desp", linkPreviewData.getDescription());
            values.put("media_name", crawlCallback.chatAdapter.linkPreviewPath);

            // Writes to the conversation rows whose id matches messageId.
            crawlCallback.chatAdapter.context.getContentResolver().
                    update(MyContentProviders.conversationUri, values, "id=" + String.valueOf(crawlCallback.messageId), null);

        } else {

            crawlCallback.chatAdapter.updateLinkPreview(crawlCallback.messageId, linkPreviewData.getTitle(),
                    linkPreviewData.getDescription());

        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }
}
