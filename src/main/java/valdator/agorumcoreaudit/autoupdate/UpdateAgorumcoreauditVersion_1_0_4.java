/*
 * Rebuilds the audit entries for access control entries. It deletes every agorumcoreaudit row with
 * objectclassname ACCESSCONTROLENTRYOBJECT, commits, and then runs the full
 * UpdateAgorumcoreauditVersion_1_0_0 update again on the same dbTools. Nothing happens, not even a
 * message, when the static aclEntryUpdateDone flag on that class is true.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateAgorumcoreauditVersion_1_0_4 implements UpdateModuleInterface{

	
	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {

		if(!valdator.agorumcoreaudit.autoupdate.UpdateAgorumcoreauditVersion_1_0_0.aclEntryUpdateDone) {	
			
			ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
			startLog.writeDescToFile("Reinitialize accesscontrolentryobjects in audit-table", "preparing...");
			
			Connection conn = dbTools.getConnection();
			
	        //drop all entries
			String delete = "delete from agorumcoreaudit where objectclassname=?";
			startLog.writeDescToFile("Reinitialize accesscontrolentryobjects in audit-table", "Deleting all audit entries for ACCESSCONTROLENTRYOBJECT");
			try (PreparedStatement deleteStmt = conn.prepareStatement(delete)){
					deleteStmt.setString(1, "ACCESSCONTROLENTRYOBJECT");
					deleteStmt.execute();
			}
			// The delete is committed before 1_0_0 starts, so the rebuild begins in its own fresh
			// transaction.
			dbTools.commitTransaction();
			dbTools.beginTransaction();
			
	        //start update again
	        UpdateAgorumcoreauditVersion_1_0_0 upd = new UpdateAgorumcoreauditVersion_1_0_0();
	        // Passes the same dbTools and deployPath, so 1_0_0 works on the shared connection and
	        // transaction handling.
	        upd.runUpdate(dbTools, deployPath);
			
			System.out.println("UpdateAgorumcoreauditVersion_1_0_4 successful");
		}
	}
}
