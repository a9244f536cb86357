/*
 * Re-encodes each password stored in the roicredentialmanager table. Each row's DISTINGUISHEDNAME
 * is resolved to a user, its NTPASSWORD value is decoded with the old scheme and encoded again
 * with the current one, and the result is written back through changeValdatorPassword. Rows whose
 * old value cannot be decoded are reported on standard output and left unchanged.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiCredentialManager;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateApplicationRoyiVersion_5_2_2 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		RoiCredentialManager cred = new RoiCredentialManager();
		
		try (
				Connection conn = cu.getConnection();
		) {

			String sql = "select DISTINGUISHEDNAME, NTPASSWORD from roicredentialmanager";
			try (
					PreparedStatement pstmt = conn.prepareStatement(sql);
					ResultSet rSet = pstmt.executeQuery();
			) {
				
				while (rSet.next()) {
					String userName = rSet.getString(1);
					String oldCred = rSet.getString(2);
					
					DirectoryUserObjectClientBean user = sessionController.getUserByName(userName);
					
					String decodedCred = null;
					
					try {
						// Any exception from the old decoder is swallowed and leaves decodedCred
						// null, so one unreadable entry does not stop the loop over the remaining
						// rows.
						decodedCred = cred.getDecodedNTPasswordOld(sessionController, oldCred, user);
					} catch(Exception e) {
						//no-op
					}
					
					if (decodedCred != null) {
						// The new encoding is keyed on the name taken from the resolved user bean,
						// not on the raw column value.
						String encodedCred = cred.getEncodedNTPassword(sessionController, decodedCred, user.getName());
						sessionController.changeValdatorPassword(sessionController, user, encodedCred);
						System.out.println("Updated credential of: " + userName);
					} else {
						System.out.println("Ignoring credential of: " + userName);
					}
					
				}
			}
		}
	}
}
