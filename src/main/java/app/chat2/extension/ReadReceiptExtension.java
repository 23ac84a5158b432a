package app.chat2.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The app's own read receipt, {@code <read xmlns="urn:xmpp:read" id="..."/>}: tells the sender
 * that every message up to the one with this stanza id has been read.
 */
public class ReadReceiptExtension implements ExtensionElement {

    private static final String ELEMENT = "read";
    /**
     * Must equal the namespace the provider is registered under, or incoming receipts are not
     * parsed into this class.
     */
    private static final String NAMESPACE = "urn:xmpp:read";

    private final String messageId;

    public ReadReceiptExtension(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // optAttribute skips a null value, so a null messageId gives <read xmlns="urn:xmpp:read"/>
        // with no id.
        xml.optAttribute("id", messageId);
        xml.closeEmptyElement();
        return xml;
    }
}
