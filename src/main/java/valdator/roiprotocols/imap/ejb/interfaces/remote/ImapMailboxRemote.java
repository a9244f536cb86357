package valdator.roiprotocols.imap.ejb.interfaces.remote;

import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.ImapSettings;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote view of ImapMailboxEJB: reads a mailbox with the flags of all its mails.
 */
public interface ImapMailboxRemote extends EJBObject {

	public ImapMailboxBean getMailbox(Long mailboxId, ImapSettings imapSettings, SessionController sessionController)
			throws RemoteException, Exception;

}
