package com.zenvolor.util.mail;

/**
 * An attachment of a mail: a text, or in-memory data of a given MIME type.
 */
public class MailAttachment {

    private final String filename;
    private final String content;
    private final String attachmentMimeType;
    private final byte[] attachmentData;

    /**
     * Creates a text attachment.
     */
    public MailAttachment(String filename, String content) {
        // A text attachment has a null MIME type and null data, so the data tells the two kinds
        // apart.
        this(filename, content, null, null);
    }

    /**
     * Creates an in-memory attachment; its text content is empty.
     */
    public MailAttachment(String filename, String attachmentMimeType, byte[] attachmentData) {
        // The content is empty rather than null, so getContent never returns null here.
        this(filename, "", attachmentMimeType, attachmentData);
    }

    private MailAttachment(String filename, String content, String attachmentMimeType, byte[] attachmentData) {
        this.filename = filename;
        this.content = content;
        this.attachmentMimeType = attachmentMimeType;
        // The array is stored and returned as given, so changes by the caller or the receiver show
        // through.
        this.attachmentData = attachmentData;
    }

    public String getFilename() {
        return filename;
    }

    public String getContent() {
        return content;
    }

    public String getAttachmentMimeType() {
        return attachmentMimeType;
    }

    public byte[] getAttachmentData() {
        return attachmentData;
    }
}
