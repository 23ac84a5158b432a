package app.contacts;

/**
 * General item with a name, path, type, thumbnail, status text, URL, size and an enabled flag.
 * ContactDetailActivity uses it for a shared contact card: the card itself, and one item per
 * phone number or email (the value in statusText, its type in url, "number" or "email" in size).
 */
public class MediaItem {
    /**
     * Every field starts null, and enabled starts false, until set. No getter supplies a default.
     */
    private String name;
    private String path;
    private String type;
    private String thumbnail;
    private String statusText;
    private String url;
    private String size;
    /**
     * Public as well as behind isEnabled/setEnabled; direct writes and the setter change the same
     * field.
     */
    public boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    /**
     * Holds text such as "number" or "email" for contact items, so it cannot be taken as a byte
     * count.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
