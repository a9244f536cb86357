package valdator.roiprotocols.imap.ejb.interfaces.home;

import valdator.roiprotocols.imap.ejb.interfaces.remote.ImapMailboxRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the mailbox session bean (ImapMailboxEJB), bound as ejb/ImapMailbox.
 */
public interface ImapMailboxHome extends EJBHome {

	public ImapMailboxRemote create() throws CreateException, RemoteException;

}
