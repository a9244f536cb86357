/*
 * Contract for mail delivery backends: store receives a session, the spooled message file and the
 * recipient addresses, while mailboxExists tests a single address.
 */
package valdator.roiprotocols.smtp.storage;

import valdator.roiprotocols.smtp.common.SmtpSession;

import java.io.File;
import java.util.List;

public interface MailStorageInterface {
     public void store(SmtpSession smtpSession, File tempFile, List<String> addresses) throws Exception;

     public boolean mailboxExists(SmtpSession smtpSession, String mailAddress) throws Exception;
}
