/*
 * Sets iscommithead=1 on one audit row. That row has the highest id among the rows carrying the
 * highest commitid below 1000000. It is skipped when initialUpdateRan on
 * UpdateAgorumcoreauditVersion_NewVersion is true. Nothing is committed here, so the update stays
 * in the caller's open transaction.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateAgorumcoreauditVersion_1_0_5 implements UpdateModuleInterface{

	
	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {

		if(!valdator.agorumcoreaudit.autoupdate.UpdateAgorumcoreauditVersion_NewVersion.initialUpdateRan) {	
			
			ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
			startLog.writeDescToFile("Fix iscommithead in audit-table", "preparing...");
			Connection conn = dbTools.getConnection();
			
			String select = "select max(commitid) from agorumcoreaudit where commitid<1000000";
			// -1 stays only if the query returns no row at all. An aggregate over no matching rows
			// yields NULL, which getLong reads as 0.
			long maxCommitId = -1;
			//check maxCommitId via Statement
			try (PreparedStatement maxCommitStmt = conn.prepareStatement(select);){
				try (ResultSet maxCommitRes = maxCommitStmt.executeQuery()) {
					if (maxCommitRes.next()) {
						maxCommitId = maxCommitRes.getLong(1);
					}
				}
			}
			
			if (maxCommitId > -1) {
				// maxCommitId is a long, so it is appended as plain digits rather than bound as a
				// parameter.
				select = "select max(id) from agorumcoreaudit where commitid=" + maxCommitId;
				long maxId = -1;
				//check id for maxCommitId via Statement
				try (PreparedStatement maxIdStmt = conn.prepareStatement(select);){
					try (ResultSet maxIdRes = maxIdStmt.executeQuery()) {
						if (maxIdRes.next()) {
							maxId = maxIdRes.getLong(1);
						}
					}
				}
				
				// max(id) likewise reads as 0 when NULL, so this test passes with maxId 0 in that
				// case.
				if (maxId > -1) {
					String update = "update agorumcoreaudit set iscommithead=1 where id=" + maxId;
					try (PreparedStatement updateStmt = conn.prepareStatement(update)) {
						updateStmt.execute();
					}
				}
			}			
			System.out.println("UpdateAgorumcoreauditVersion_1_0_5 successful");
		}
	}
}
