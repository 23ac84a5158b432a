package app.constants;

/**
 * Every chat body starts with a three-letter type tag: "ccc" + JSON text, "lik," + url,
 * "img,"/"vid,"/"vdm,"/"aud,"/"auf,"/"doc," + url, "Loc" + place text, "con" + contact JSON,
 * "sim,"/"siv," + status url, and "cal" + a second tag for call signalling ("calcof" offer,
 * "calcan" answer, "calice" candidates, "calhup" hang-up, "calbsy" busy).
 * <p>
 * stripPrefix removes one tag at a time. A call body is read in two steps:
 * isCall(body), then the call tag checks (isCallOffer, isCallAnswer, isIce, isHangup, isBusy) on
 * stripPrefix(body), and the payload is stripPrefix of that again.
 */
public class PrefixUtils {

    /**
     * Tags are matched case-sensitively, so a location body must begin with capital "Loc". Every
     * tag is three letters and none is a prefix of another, so the order in which tags are tried
     * never changes which one matches.
     */
    private static final String TEXT = "ccc";
    private static final String LINK = "lik";
    private static final String IMAGE = "img";
    private static final String VIDEO = "vid";
    private static final String VIDEO_MESSAGE = "vdm";
    private static final String AUDIO = "aud";
    private static final String AUDIO_FILE = "auf";
    private static final String DOCUMENT = "doc";
    private static final String LOCATION = "Loc";
    private static final String CONTACT = "con";
    private static final String STATUS_IMAGE = "sim";
    private static final String STATUS_VIDEO = "siv";
    private static final String CALL = "cal";

    // Second tags of a call body, after CALL.
    private static final String CALL_OFFER = "cof";
    /**
     * These tags are also in PLAIN_TAGS, so stripPrefix removes them at the start of any body, not
     * only after "cal".
     */
    private static final String CALL_ANSWER = "can";
    private static final String CALL_ICE = "ice";
    private static final String CALL_HANGUP = "hup";
    private static final String CALL_BUSY = "bsy";

    /**
     * Tags that senders follow with a comma ("img," + url); stripPrefix drops that comma too.
     * "lik" is sent both with and without it.
     */
    private static final String[] COMMA_TAGS = {LINK, IMAGE, VIDEO, VIDEO_MESSAGE, AUDIO, AUDIO_FILE,
            DOCUMENT, STATUS_IMAGE, STATUS_VIDEO};

    /**
     * Comma tags are tried first. A plain tag's payload follows directly, so a comma after it
     * stays in the result.
     */
    private static final String[] PLAIN_TAGS = {TEXT, LOCATION, CONTACT, CALL, CALL_OFFER, CALL_ANSWER,
            CALL_ICE, CALL_HANGUP, CALL_BUSY};

    private static boolean has(String body, String tag) {
        // A null body matches no tag, so every is... check answers false for null.
        return body != null && body.startsWith(tag);
    }

    public static boolean isCall(String body) {
        return has(body, CALL);
    }

    public static boolean isText(String body) {
        return has(body, TEXT);
    }

    public static boolean isLink(String body) {
        return has(body, LINK);
    }

    public static boolean isImage(String body) {
        return has(body, IMAGE);
    }

    public static boolean isVideo(String body) {
        return has(body, VIDEO);
    }

    public static boolean isVideoMessage(String body) {
        return has(body, VIDEO_MESSAGE);
    }

    public static boolean isAudio(String body) {
        return has(body, AUDIO);
    }

    public static boolean isAudioFile(String body) {
        return has(body, AUDIO_FILE);
    }

    public static boolean isDocument(String body) {
        return has(body, DOCUMENT);
    }

    public static boolean isLocation(String body) {
        return has(body, LOCATION);
    }

    public static boolean isContact(String body) {
        return has(body, CONTACT);
    }

    public static boolean isStatusImage(String body) {
        return has(body, STATUS_IMAGE);
    }

    public static boolean isStatusVideo(String body) {
        return has(body, STATUS_VIDEO);
    }

    /** Call offer; body is a call body with "cal" already stripped. */
    public static boolean isCallOffer(String body) {
        return has(body, CALL_OFFER);
    }

    /** Call answer; body is a call body with "cal" already stripped. */
    public static boolean isCallAnswer(String body) {
        return has(body, CALL_ANSWER);
    }

    /** ICE candidates; body is a call body with "cal" already stripped. */
    public static boolean isIce(String body) {
        return has(body, CALL_ICE);
    }

    /** Remote hang-up; body is a call body with "cal" already stripped. */
    public static boolean isHangup(String body) {
        return has(body, CALL_HANGUP);
    }

    /** Remote busy; body is a call body with "cal" already stripped. */
    public static boolean isBusy(String body) {
        return has(body, CALL_BUSY);
    }

    /**
     * Removes the leading tag (and the comma after a media tag): "img,https://h/a.jpg" gives
     * "https://h/a.jpg", "ccc{...}" gives "{...}", "calcof{...}" gives "cof{...}". A body with no
     * known tag comes back unchanged.
     */
    public static String stripPrefix(String body) {
        if (body == null) {
            return null;
        }
        for (String tag : COMMA_TAGS) {
            if (body.startsWith(tag)) {
                String rest = body.substring(tag.length());
                return rest.startsWith(",") ? rest.substring(1) : rest;
            }
        }
        // Only the first matching tag is removed. A call body needs a second stripPrefix to reach
        // its payload.
        for (String tag : PLAIN_TAGS) {
            if (body.startsWith(tag)) {
                return body.substring(tag.length());
            }
        }
        // Unknown bodies come back as the same string, so a caller can tell that nothing was
        // removed.
        return body;
    }
}
