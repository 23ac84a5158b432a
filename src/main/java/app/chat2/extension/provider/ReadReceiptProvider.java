package app.chat2.extension.provider;

import app.chat2.extension.ReadReceiptExtension;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <read xmlns="urn:xmpp:read" id="..."/>} into a {@link ReadReceiptExtension}.
 */
public class ReadReceiptProvider extends ExtensionElementProvider<ReadReceiptExtension> {

    @Override
    public ReadReceiptExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
        // Read before advancing, because attributes are only available on the start tag. A missing
        // id gives null.
        String id = parser.getAttributeValue(null, "id");
        // Leave the parser on the element's end tag, as Smack expects.
        int event = parser.getEventType();
        // Stops at the end tag at the element's own depth, so nested children are skipped.
        // END_DOCUMENT ends a truncated stream.
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)
                && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        return new ReadReceiptExtension(id);
    }
}
