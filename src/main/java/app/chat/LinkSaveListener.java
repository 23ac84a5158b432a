/*
 * Handles the image load started for a link preview and writes the outcome to the crawled
 * message's conversation row. A loaded bitmap becomes the holder's thumbnail and is saved to the
 * cache under a generated name. Its path is then written as media_name together with title and
 * description. A failed load or a null bitmap stores only title and description through
 * updateLinkPreview, and a cancelled load writes nothing.
 */
package app.chat;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;

import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.gallery.util.FileNameFactory;

import java.io.IOException;

class LinkSaveListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final LinkCrawlCallback crawlCallback;
    final com.leocardz.link.preview.library.SourceContent linkPreviewData;
    final boolean[] imageLoaded;

    LinkSaveListener(LinkCrawlCallback callback, com.leocardz.link.preview.library.SourceContent linkPreviewData, boolean[] imageLoaded) {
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
            // The shared flag is set only here, when a bitmap actually arrived.
            imageLoaded[0] = true;
            crawlCallback.viewHolder.thumbnail = loadedImage;

            String imageFileName = FileNameFactory.createLinkPreviewImageFileName();
            try {
                // The saved path goes into the adapter's shared linkPreviewPath field, which is
                // read back for the update below.
                crawlCallback.chatAdapter.linkPreviewPath = crawlCallback.chatAdapter.saveBitmapToCache(crawlCallback.viewHolder.thumbnail, imageFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            crawlCallback.chatAdapter.sanitizeLinkPreview(linkPreviewData);

            ContentValues values = new ContentValues();
            values.put("link_title", linkPreviewData.getTitle());
            values.put("link_desp", linkPreviewData.getDescription());
            values.put("media_name", crawlCallback.chatAdapter.linkPreviewPath);

            // Updates the conversation rows whose id equals messageId, with the selection built by
            // string concatenation.
            crawlCallback.chatAdapter.context.getContentResolver().
                    update(MyContentProviders.conversationUri, values, "id=" + String.valueOf(crawlCallback.messageId), null);

        } else {
            crawlCallback.chatAdapter.sanitizeLinkPreview(linkPreviewData);
            crawlCallback.chatAdapter.updateLinkPreview(crawlCallback.messageId, linkPreviewData.getTitle(),
                    linkPreviewData.getDescription());

        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }
}
