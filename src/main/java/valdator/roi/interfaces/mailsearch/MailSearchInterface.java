package valdator.roi.interfaces.mailsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

/**
 * Finds mail addresses for the address fields of mails (users, address book, mailing lists).
 */
public interface MailSearchInterface {

	public ArrayList getMailAddresses(SessionController sessionController, String query) throws Exception;
}
