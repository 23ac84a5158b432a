// Stand-in for the link preview library (not served here): only the members this app calls.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What TextCrawler read from a page. Every text is "" when the page did not give it. */
public class SourceContent {

    private String url = "";
    private String finalUrl = "";
    private String cannonicalUrl = "";
    private String title = "";
    private String description = "";
    private final List<String> images = new ArrayList<>();
    private final Map<String, String> metaTags = new HashMap<>();

    /** The address the preview was asked for. */
    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /** The address the page was finally read from, after redirects; "" when it was not read. */
    public String getFinalUrl() {
        return finalUrl;
    }

    void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    /** The page's canonical address (link rel=canonical or og:url), else its final address. */
    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Absolute addresses of the page's preview images (og:image, twitter:image). */
    public List<String> getImages() {
        return images;
    }

    /** The page's meta tags, by property or name. */
    public Map<String, String> getMetaTags() {
        return metaTags;
    }
}
