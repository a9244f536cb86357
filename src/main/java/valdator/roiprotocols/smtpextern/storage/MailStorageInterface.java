package valdator.roiprotocols.smtpextern.storage;

import valdator.roiprotocols.smtpextern.common.SmtpExternSession;

import java.io.File;
import java.util.Vector;

/**
 * Interface to store received mails
 */
public interface MailStorageInterface
{
	/**
	 * Stores a mail
	 *
	 * @param smtpSession
	 *          session object
	 * @param tempFile
	 *          Temporary file with mail content to store
	 * @param addresses
	 *          addresses that should be set in mail
	 * @param fromAddress
	 *          email address to send from
	 * @throws Exception
	 */
	public void store(SmtpExternSession smtpSession, File tempFile, Vector addresses, String fromAddress)
		throws Exception;
}
