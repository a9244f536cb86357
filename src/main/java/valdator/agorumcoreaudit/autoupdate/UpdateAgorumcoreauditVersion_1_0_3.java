/*
 * Lowers action by 1000 on audit rows whose objectclassname is APPUSERPROFILEOBJECT. The name is
 * matched in upper case, which is the form the 1_0_2 update writes. Min and max id are taken only
 * over those rows, so the batches span just that class's id range. Each 50000-id batch is
 * committed before a new transaction opens. It is skipped when initialUpdateRan on
 * UpdateAgorumcoreauditVersion_NewVersion is true.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

public class UpdateAgorumcoreauditVersion_1_0_3 implements UpdateModuleInterface{

	
	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();
		String select;
		
		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
		startLog.writeDescToFile("Update appuserprofileobjects in audit-table", "preparing...");

		if(!valdator.agorumcoreaudit.autoupdate.UpdateAgorumcoreauditVersion_NewVersion.initialUpdateRan) {	
			
			/*
			 * get min and max id of audit entries for appuserprofileobject
			 */
			select = "select min(id) from agorumcoreaudit where OBJECTCLASSNAME=?";
			long minId = 0;
			long maxId = 0;
			DecimalFormat df = new DecimalFormat(",##0.00");
			
			try (PreparedStatement minStmt = conn.prepareStatement(select);){
				// The literal is upper-cased to match the stored names, so the filter compares
				// against APPUSERPROFILEOBJECT.
				minStmt.setString(1,"AppUserProfileObject".toUpperCase());
				try (ResultSet minRes = minStmt.executeQuery()) {
					if (minRes.next()) {
						// With no matching rows min(id) is NULL and reads as 0, so the loop below
						// only runs one empty batch.
						minId = minRes.getLong(1);
					}
				}
			}
			select = "select max(id) from agorumcoreaudit where OBJECTCLASSNAME=?";
			try (PreparedStatement maxStmt = conn.prepareStatement(select);){
				maxStmt.setString(1,"AppUserProfileObject".toUpperCase());
				try (ResultSet maxRes = maxStmt.executeQuery()) {
					if (maxRes.next()) {
						maxId = maxRes.getLong(1);
					}
				}
			}
			
			long start = minId;
			long end = calcEndId(start, maxId);
			while (end != -1) {
				
				long amount = 0;
				// Inside each id range, rows of other classes are excluded by the class filter and
				// are never read.
				select = "select id,action from agorumcoreaudit where id >= ? and id < ? and OBJECTCLASSNAME=? order by id";
				try (PreparedStatement auditStmt = conn.prepareStatement(select);){
					auditStmt.setLong(1, start);
					auditStmt.setLong(2, end);
					auditStmt.setString(3,"AppUserProfileObject".toUpperCase());
					
					try (ResultSet auditSet = auditStmt.executeQuery()) {
						while (auditSet.next()) {
							Long id = auditSet.getLong(1);
							Long action = auditSet.getLong(2);
	
							// Action 1003 becomes 3. An action of 1000 or lower is left unchanged.
							if (action > 1000) {
								String update = "update agorumcoreaudit set action=? where id=?";
								try (PreparedStatement updateStmt = conn.prepareStatement(update)) {
									updateStmt.setLong(1, action - 1000);
									updateStmt.setLong(2, id);
									updateStmt.execute();
								}
							}
							// The counter grows for every matching row read, including rows whose
							// action was not changed. The logged "amount created" is therefore
							// rows scanned.
							amount++;
						}
					}
				}

				// As in 1_0_2, this is the batch end over maxId, so the final batch reports
				// slightly above 100%.
				double percent = ((end / (double) maxId) * 100);
				// The commit ends this batch's updates, and the next batch runs in a freshly begun
				// transaction.
				dbTools.commitTransaction();
				dbTools.beginTransaction();
				System.out.println("Update appuserprofileobjects in audit-table: " + df.format(percent) + "% (" + start + " - " + end
						+ ", max=" + maxId + "), amount created=" + amount);	
				startLog.writeDescToFile("Update appuserprofileobjects in audit-table", df.format(percent) + "% (" + start + " - " + end
						+ ", max=" + maxId + "), amount created=" + amount);	
				// Advances to the exclusive end, and calcEndId yields -1 once start exceeds maxId.
				start = end;
				end = calcEndId(start, maxId);
			}		
			
		} else {
			System.out.println("actions are already correct, cause of new installation of the agorumcoreaudit module, skipping this update");
		}
		
		System.out.println("UpdateAgorumcoreauditVersion_1_0_3 successful");

	}

	/**
	 * Same batching as in 1_0_2: exclusive end of the next range, or -1 once startId passes
	 * maxId.
	 */
	long calcEndId(long startId, long maxId) {
		
		long newEndId = maxId + 1;
		if (startId > maxId) {
			newEndId = -1;
		} else {
			if ((startId + 50000) > maxId) {
				newEndId = maxId + 1;
			} else {
				newEndId = startId + 50000;
			}
		}
		
		return newEndId;
	}

}
