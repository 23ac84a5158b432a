package com.brideto.brideto.StaggerdGlobalFeed;

/**
 * One post of the public feed, as the fetch_feeds and fetch_user_feed answers list it.
 */
public class FeedItem {

    /**
     * Every field is final and set only in the constructor, so an item never changes once built.
     */
    private final int postId;
    private final String userNumber;
    private final String mediaUrl;
    private final String postedDate;
    private final String userName;
    private final String userProfilePic;
    private final String thumbnail;

    /**
     * @param newfeedId    newfeed_id, the post id on the server
     * @param feedUserJid  feed_userjid, the poster's number
     * @param mediaUrl     media_url; images are fetched with ".jpeg" appended, videos end in mp4
     * @param feedType     feed_type
     * @param feedStatus   feed_status
     * @param postDate     post_date
     * @param postTime     post_time
     * @param senderName   sender_name, the poster's display name
     * @param userProfile  user_profile, the poster's picture name
     * @param thumbnailUrl thumbnail_url, the video thumbnail file name
     */
    public FeedItem(int newfeedId, String feedUserJid, String mediaUrl, String feedType, int feedStatus,
                    String postDate, String postTime, String senderName, String userProfile, String thumbnailUrl) {
        // Server names map to other field names here: newfeed_id is postId, feed_userjid
        // userNumber, sender_name userName, user_profile userProfilePic and thumbnail_url
        // thumbnail.
        this.postId = newfeedId;
        this.userNumber = feedUserJid;
        this.mediaUrl = mediaUrl;
        // postedDate keeps post_date as given, with no parsing or time zone applied.
        this.postedDate = postDate;
        this.userName = senderName;
        this.userProfilePic = userProfile;
        this.thumbnail = thumbnailUrl;
    }

    public int getPostId() {
        return postId;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Same value as getThumbnail.
     */
    public String getVideoThumbnail() {
        return thumbnail;
    }
}
