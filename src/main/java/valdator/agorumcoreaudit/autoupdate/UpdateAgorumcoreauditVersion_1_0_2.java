/*
 * Upper-cases objectclassname on the rows of the agorumcoreaudit table, working through the id
 * range in batches of 50000 ids. It reads min and max id first, and calcEndId turns each batch
 * start into an exclusive end until it returns -1. After each batch it commits, opens a new
 * transaction, and reports progress to stdout and the start logger. The whole pass is skipped when
 * the static initialUpdateRan flag of UpdateAgorumcoreauditVersion_NewVersion is true.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

public class UpdateAgorumcoreauditVersion_1_0_2 implements UpdateModuleInterface{

	
	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();
		String select;
		
		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
		startLog.writeDescToFile("Update classnames in agorumcoreaudit objects", "preparing...");

		// The flag is static state on another update class, so its value depends on what ran
		// earlier in the same JVM.
		if(!valdator.agorumcoreaudit.autoupdate.UpdateAgorumcoreauditVersion_NewVersion.initialUpdateRan) {	
			
			/*
			 * get min and max id
			 */
			select = "select min(id) from agorumcoreaudit";
			long minId = 0;
			long maxId = 0;
			DecimalFormat df = new DecimalFormat(",##0.00");
			
			try (PreparedStatement minStmt = conn.prepareStatement(select);){
				try (ResultSet minRes = minStmt.executeQuery()) {
					if (minRes.next()) {
						// On an empty table min(id) is NULL, which getLong reads as 0; minId and
						// maxId then both stay 0 and the batch loop runs once over an empty range.
						minId = minRes.getLong(1);
					}
				}
			}
			select = "select max(id) from agorumcoreaudit";
			try (PreparedStatement maxStmt = conn.prepareStatement(select);){
				try (ResultSet maxRes = maxStmt.executeQuery()) {
					if (maxRes.next()) {
						maxId = maxRes.getLong(1);
					}
				}
			}
			
			long start = minId;
			long end = calcEndId(start, maxId);
			// calcEndId returns -1 only after start has moved past maxId, which ends the loop.
			while (end != -1) {
				
				long amount = 0;
				// The range is half-open, so batches never overlap: start 1 and end 50001 cover
				// ids 1 to 50000, and the next batch starts at 50001.
				select = "select objectclassname,id from agorumcoreaudit where id >= ? and id < ? order by id";
				try (PreparedStatement auditStmt = conn.prepareStatement(select);){
					auditStmt.setLong(1, start);
					auditStmt.setLong(2, end);
					try (ResultSet auditSet = auditStmt.executeQuery()) {
						while (auditSet.next()) {
							String className = auditSet.getString(1);
							Long id = auditSet.getLong(2);
	
							String update = "update agorumcoreaudit set objectclassname=? where id=?";
							// Each row gets its own update statement, run inside the batch's open
							// transaction.
							try (PreparedStatement updateStmt = conn.prepareStatement(update)) {
								updateStmt.setString(1, className.toUpperCase());
								updateStmt.setLong(2, id);
								updateStmt.execute();
							}
							amount++;
						}
					}
				}

				// Progress comes from the batch end over maxId. With max 120000, end 50001 gives
				// about 41.67%, and the last batch ends at maxId+1, so it reports just over 100%.
				double percent = ((end / (double) maxId) * 100);
				// Committing here makes each batch durable before the next one runs, and it keeps
				// transactions bounded to one batch.
				dbTools.commitTransaction();
				dbTools.beginTransaction();
				System.out.println("Update classname in audit-table: " + df.format(percent) + "% (" + start + " - " + end
						+ ", max=" + maxId + "), amount created=" + amount);	
				startLog.writeDescToFile("Update classnames in agorumcoreaudit table", df.format(percent) + "% (" + start + " - " + end
						+ ", max=" + maxId + "), amount created=" + amount);	
				// The next batch starts at the previous exclusive end, so no id is skipped.
				start = end;
				end = calcEndId(start, maxId);
			}		
			
		} else {
			System.out.println("classnames are already correct, cause of new installation of the agorumcoreaudit module, skipping this update");
		}
		
		System.out.println("UpdateAgorumcoreauditVersion_1_0_2 successful");

	}

	/**
	 * Returns the exclusive end of the next batch, or -1 once startId has passed maxId. Example
	 * with min 1, max 120000: 50001, 100001, 120001, then -1.
	 */
	long calcEndId(long startId, long maxId) {
		
		long newEndId = maxId + 1;
		if (startId > maxId) {
			newEndId = -1;
		} else {
			// Caps the end at maxId+1, so the last id is still inside the half-open range.
			if ((startId + 50000) > maxId) {
				newEndId = maxId + 1;
			} else {
				newEndId = startId + 50000;
			}
		}
		
		return newEndId;
	}

}
