// Stand-in for the link preview library (not served here): only the members this app calls.
// Fetches the page with HttpURLConnection on a background thread and reads its <title>, its
// meta description and its og:/twitter: tags.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCrawler {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int MAX_BYTES = 512 * 1024;
    private static final int TIMEOUT_MS = 15000;

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AtomicBoolean currentCancel;

    /** Calls onPre now, then fetches url and delivers onPos on the main thread unless cancelled. */
    public void makePreview(final LinkPreviewCallback callback, final String url) {
        cancel();
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        currentCancel = cancelled;
        callback.onPre();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                content.setUrl(url);
                boolean read;
                try {
                    read = crawl(url, content);
                } catch (IOException | RuntimeException e) {
                    read = false;
                }
                final boolean isNull = !read;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled.get()) {
                            callback.onPos(content, isNull);
                        }
                    }
                });
            }
        });
    }

    /** Drops the result of the preview in progress, if any. */
    public void cancel() {
        if (currentCancel != null) {
            currentCancel.set(true);
            currentCancel = null;
        }
    }

    private static boolean crawl(String url, SourceContent content) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android) LinkPreview");
        try {
            if (connection.getResponseCode() >= 400) {
                return false;
            }
            String finalUrl = connection.getURL().toString();
            content.setFinalUrl(finalUrl);
            content.setCannonicalUrl(finalUrl);
            String type = connection.getContentType();
            if (type != null && type.toLowerCase().startsWith("image/")) {
                content.getImages().add(finalUrl);
                return true;
            }
            String charset = "UTF-8";
            if (type != null) {
                Matcher m = CHARSET.matcher(type);
                if (m.find()) {
                    charset = m.group(1);
                }
            }
            String html;
            try (InputStream in = connection.getInputStream()) {
                html = readHead(in, charset);
            }
            parse(html, finalUrl, content);
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /** Reads the page up to </head> (or MAX_BYTES). */
    private static String readHead(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while (bytes.size() < MAX_BYTES && (read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
            if (bytes.toString("ISO-8859-1").toLowerCase().contains("</head>")) {
                break;
            }
        }
        try {
            return bytes.toString(charset);
        } catch (java.io.UnsupportedEncodingException e) {
            return bytes.toString("UTF-8");
        }
    }

    private static void parse(String html, String pageUrl, SourceContent content) {
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String key = null;
            String value = null;
            Matcher attr = ATTRIBUTE.matcher(meta.group());
            while (attr.find()) {
                String name = attr.group(1).toLowerCase();
                String v = attrValue(attr);
                if (name.equals("property") || name.equals("name")) {
                    key = v.toLowerCase();
                } else if (name.equals("content")) {
                    value = decode(v);
                }
            }
            if (key != null && value != null && !content.getMetaTags().containsKey(key)) {
                content.getMetaTags().put(key, value);
            }
        }

        String title = content.getMetaTags().get("og:title");
        if (title == null) {
            Matcher t = TITLE.matcher(html);
            title = t.find() ? decode(t.group(1)) : "";
        }
        content.setTitle(title.trim());

        String description = content.getMetaTags().get("og:description");
        if (description == null) {
            description = content.getMetaTags().get("description");
        }
        content.setDescription(description == null ? "" : description.trim());

        for (String key : new String[]{"og:image", "og:image:url", "twitter:image"}) {
            String image = content.getMetaTags().get(key);
            if (image != null && !image.isEmpty()) {
                String absolute = resolve(pageUrl, image);
                if (!content.getImages().contains(absolute)) {
                    content.getImages().add(absolute);
                }
            }
        }

        String canonical = content.getMetaTags().get("og:url");
        Matcher link = LINK.matcher(html);
        while (link.find()) {
            String rel = null;
            String href = null;
            Matcher attr = ATTRIBUTE.matcher(link.group());
            while (attr.find()) {
                String name = attr.group(1).toLowerCase();
                if (name.equals("rel")) {
                    rel = attrValue(attr).toLowerCase();
                } else if (name.equals("href")) {
                    href = decode(attrValue(attr));
                }
            }
            if ("canonical".equals(rel) && href != null) {
                canonical = href;
                break;
            }
        }
        if (canonical != null && !canonical.isEmpty()) {
            content.setCannonicalUrl(resolve(pageUrl, canonical));
        }
    }

    private static String attrValue(Matcher attr) {
        for (int group = 2; group <= 4; group++) {
            if (attr.group(group) != null) {
                return attr.group(group);
            }
        }
        return "";
    }

    private static String decode(String text) {
        return Html.fromHtml(text).toString();
    }

    private static String resolve(String base, String link) {
        try {
            return new URL(new URL(base), link).toString();
        } catch (IOException e) {
            return link;
        }
    }
}
