package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.MailObjectClientBean;

import java.io.InputStream;

/**
 * Content an object can send as a part of a mail (e.g. an appointment as calendar data): its
 * stream or text for the mail, its content class, disposition, transfer encoding and MIME type,
 * and where it goes in the mail.
 */
public interface SendableContentInterface extends ContentInterface {

   public InputStream getSendableContentStream(MailObjectClientBean mailObject) throws Exception;

   public String getSendableContentString(MailObjectClientBean mailObject) throws Exception;

   public String getSendableContentClass();

   public String getSendableContentDisposition();

   public String getSendableContentTransferEncoding();

   public String getSendableMimeType();

   /** the part goes before the mail's body part */
   public boolean isBeforeBodyPart();

   /** the part is found without the path of the object */
   public boolean findWithoutPath();
}
