/*
 * Replaces two agorumcoreaudit indexes with renamed versions over the same columns and adds an
 * index on OBJECTNAME. Both drops are wrapped in catch blocks, so a missing index does not stop
 * the update. The three adds let their exceptions propagate. It is skipped when initialUpdateRan
 * on UpdateAgorumcoreauditVersion_NewVersion is true.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class UpdateAgorumcoreauditVersion_1_0_6 implements UpdateModuleInterface{

	
	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {

		if(!valdator.agorumcoreaudit.autoupdate.UpdateAgorumcoreauditVersion_NewVersion.initialUpdateRan) {	
			ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
			String head = "Fixing audit-indexes";
			
			String dbName = dbTools.getDatabaseName();
			Connection conn = dbTools.getConnection();
			// This is set only when the first drop fails, so the aborted transaction is replaced
			// before the second drop runs.
			boolean makeNewTrans = false;
			//Drop indexes to add in further steps
			
			try {
				startLog.writeDescToFile(head, "Dropping AUDIT_RIGHTOBJECTUUID_ACTION_IDX");
				dbTools.dropIndex(conn, "agorumcoreaudit", "AUDIT_RIGHTOBJECTUUID_ACTION_IDX", null, dbName);
			} catch (Exception e) {
				e.printStackTrace();
				dbTools.abortTransaction();
				makeNewTrans = true;
			}
			if (makeNewTrans)
			{
				dbTools.beginTransaction();
			}
			
			// Unlike the first drop, a failure here is only printed. The transaction is not
			// aborted.
			try {
				startLog.writeDescToFile(head, "Dropping AUDIT_REFERENCEOBJECT_ISHEAD_IDX");
				dbTools.dropIndex(conn, "agorumcoreaudit", "AUDIT_REFERENCEOBJECT_ISHEAD_IDX", null, dbName);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// Commit errors are ignored. A new transaction always follows, so the adds run in a
			// fresh one.
			try {
				dbTools.commitTransaction();
			} catch (Exception ex) {}
			dbTools.beginTransaction();
			
			// These are parallel lists: isString1 entry i describes indexCols1 entry i, so
			// RIGHTOBJECTUUID is flagged as a string and ACTION is not.
			List<String> indexCols1 = new ArrayList<String>();
			List<Boolean> isString1 = new ArrayList<Boolean>();
			indexCols1.add("RIGHTOBJECTUUID");
			indexCols1.add("ACTION");
			isString1.add(true);
			isString1.add(false);
			startLog.writeDescToFile(head, "Adding AUDIT_ROUUID_ACTION_IDX");
			dbTools.addIndex(conn, "agorumcoreaudit", "AUDIT_ROUUID_ACTION_IDX", indexCols1, isString1, false, dbName);
			
			List<String> indexCols2 = new ArrayList<String>();
			List<Boolean> isString2 = new ArrayList<Boolean>();
			indexCols2.add("REFERENCEOBJECT");
			indexCols2.add("ISHEAD");
			// Both REFERENCEOBJECT and ISHEAD are flagged as non-string.
			isString2.add(false);
			isString2.add(false);
			startLog.writeDescToFile(head, "Adding AUDIT_REFO_ISHEAD_IDX");
			dbTools.addIndex(conn, "agorumcoreaudit", "AUDIT_REFO_ISHEAD_IDX", indexCols2, isString2, false, dbName);
			
			
			startLog.writeDescToFile(head, "Adding AUDIT_OBJECTNAME_IDX");
			// This single-column overload takes the column name directly, with the boolean
			// arguments in a different order from the list-based calls above.
			dbTools.addIndex(conn, "agorumcoreaudit", "AUDIT_OBJECTNAME_IDX", "OBJECTNAME", false, dbName, true);
		
			System.out.println("UpdateAgorumcoreauditVersion_1_0_6 successful");
		}
	}
}
