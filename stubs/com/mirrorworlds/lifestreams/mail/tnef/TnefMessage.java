/*
 * Stand-in for the TNEF reader com.mirrorworlds.lifestreams.mail.tnef (see JTnef): a TNEF message
 * read by Apache POI's HMEF, with its attached files.
 */
package com.mirrorworlds.lifestreams.mail.tnef;

import java.util.List;

import org.apache.poi.hmef.Attachment;
import org.apache.poi.hmef.HMEFMessage;

public class TnefMessage {

    private final HMEFMessage message;

    TnefMessage(HMEFMessage message) {
        this.message = message;
    }

    public int getCount() {
        return message.getAttachments().size();
    }

    public TnefAttachment getAttachmentAt(int index) {
        List<Attachment> attachments = message.getAttachments();
        return new TnefAttachment(attachments.get(index));
    }

    /**
     * the content type of the TNEF stream itself
     */
    public String getContentType() {
        return "application/ms-tnef";
    }
}
