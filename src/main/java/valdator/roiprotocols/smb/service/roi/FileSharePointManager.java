/*
 * Serves a fixed table of two shares, TEST and the hidden IPC$ share, both rooted at the same
 * start path. Shares are keyed by upper-case name. getShareInfoByPath finds a share from the tail
 * of a client path, and listSharePoints returns every entry.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.commons.logging.Log;
import valdator.roiprotocols.smb.service.ShareInfo;
import valdator.roiprotocols.smb.service.SharePointManager;
import valdator.roiprotocols.smb.service.UserConnection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileSharePointManager extends SharePointManager {

	/**
	 * Keys are upper-case share names, so lookups must compare without regard to case.
	 */
	private Hashtable myShares = new Hashtable();

	public FileSharePointManager() {
		/*
		 * Add first sharePoint
		 */
		FileShareInfo shareInfo = new FileShareInfo();
		shareInfo.setName("TEST");
		shareInfo.setComment("Mein Test Ordner");
		shareInfo.setIsVisible(true);
		shareInfo.setStartPath("h:\\smbroot");
		myShares.put(shareInfo.getName().toUpperCase(), shareInfo);

		/*
		 * Add predefined IPC$ pipe share ...
		 */
		shareInfo = new FileShareInfo();
		shareInfo.setName("IPC$");
		shareInfo.setComment("IPC");
		shareInfo.setIsVisible(false);
		shareInfo.setStartPath("h:\\smbroot");
		myShares.put(shareInfo.getName().toUpperCase(), shareInfo);

	}

	@Override
	public ShareInfo getShareInfoByPath(UserConnection conn, String path) throws Exception {
		Enumeration shareEnum = myShares.keys();
		while (shareEnum.hasMoreElements()) {
			String shareName = shareEnum.nextElement().toString();
			// Matches when the path ends in a backslash followed by the share name, ignoring case.
			// For example, \\server\test ends in \TEST and yields the TEST share. A null path
			// throws.
			if (path.toUpperCase().endsWith("\\" + shareName.toUpperCase())) return (ShareInfo) myShares.get(shareName);
		}

		Log.log(Log.Severity.WARNING, "SharePoint not found: "+path);
		
		// An unknown share is logged as a warning and reported as null rather than thrown.
		return null;
	}

	/**
	 * Returns a vector containing all configured shares (ShareInfo objects)
	 */
	@Override
	public Vector listSharePoints(UserConnection conn) throws Exception {
		// Hashtable key order is unspecified, so the order of the returned shares is not fixed.
		Vector shareList = new Vector();

		Enumeration shareEnum = myShares.keys();
		while (shareEnum.hasMoreElements()) {
			String shareName = shareEnum.nextElement().toString();
			shareList.addElement(myShares.get(shareName));
		}

		return shareList;
	}

}
