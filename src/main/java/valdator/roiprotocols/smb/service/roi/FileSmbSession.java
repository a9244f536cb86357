/*
 * Provides a session that accepts every connection and does nothing else. connectSession never
 * throws and checkConnection always reports connected. The disconnect, transaction and lock
 * methods are empty, so any state checks have to happen elsewhere.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roiprotocols.smb.service.SmbError;
import valdator.roiprotocols.smb.service.SmbSession;
import valdator.roiprotocols.smb.service.UserConnection;

public class FileSmbSession extends SmbSession {
	public void connectSession(boolean isCifsSession, byte[] pac, boolean b, String userName, String clientPath, byte[] passwordBytes, String clientAddr)
			throws SmbError {

	}

	/**
	 * Check if the session is connected.
	 * 
	 * @param userConn
	 *            UserConnection
	 * @return boolean true if connected, else false
	 */
	public boolean checkConnection(UserConnection userConn) {
		// No credential or state is checked, so every user connection counts as connected.
		return true;
	}

	/**
	 * Disconnect ...
	 */
	public void disconnect() {
	}

	public void beginControlledTransaction(UserConnection userConn) throws Exception {
	}

	public void completeControlledTransactionForced(UserConnection userConn) throws Exception {
	}

	public void abortControlledTransactionForced(UserConnection userConn) throws Exception {
	}

	public void performLocks() {
	}

	public void performUnLocks() {
	}
}
