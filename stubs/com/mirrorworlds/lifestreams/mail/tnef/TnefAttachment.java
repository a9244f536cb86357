/*
 * Stand-in for the TNEF reader com.mirrorworlds.lifestreams.mail.tnef (see JTnef): a file attached
 * to a TNEF message, read by Apache POI's HMEF.
 */
package com.mirrorworlds.lifestreams.mail.tnef;

import org.apache.poi.hmef.Attachment;

public class TnefAttachment {

    private final Attachment attachment;

    TnefAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * the long file name, else the 8.3 one; null when the attachment has none
     */
    public String getFilename() {
        String name = attachment.getLongFilename();
        return (name != null) ? name : attachment.getFilename();
    }

    public byte[] getContentBytes() {
        return attachment.getContents();
    }
}
