/*
 * Plug-in contract, created by class name, that finds a mail storage folder id or updates the
 * storage for an object.
 */
package valdator.agorumcoreoutlook.common;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public interface OutlookMailStorageInterface {

	public Long getMailStorageFolder(SessionController sessionController, Hashtable params);
	
	public void updateMailStorage(SessionController sessionController, Long id, Hashtable params);
	
}
