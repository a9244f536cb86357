/*
 * Declares the EJB home that clients look up and call create() on to obtain a remote reference to
 * the audit bean.
 */
package valdator.agorumcoreaudit.ejb.interfaces.home;

import valdator.agorumcoreaudit.ejb.interfaces.remote.ValdatorCoreAuditRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ValdatorCoreAuditHome extends EJBHome {

	public ValdatorCoreAuditRemote create() throws CreateException,
			java.rmi.RemoteException;

}
