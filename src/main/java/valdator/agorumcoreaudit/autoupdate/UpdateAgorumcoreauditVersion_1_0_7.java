/*
 * Repairs audit rows that have an empty leftobjectuuid but a non-empty rightobjectuuid by copying
 * a leftobjectuuid from another row with the same referenceobject. It walks ids in batches from
 * the smallest to the largest id of rows with commitid above 1000000, using calcEndId for the
 * bounds. It commits after each batch and logs progress both to the console and to the start log.
 * The whole pass is skipped when UpdateAgorumcoreauditVersion_NewVersion.initialUpdateRan is set.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

/**
 *
 * Dieses Modul ändert die "agorumcoreaudit" Datenbank
 */
public class UpdateAgorumcoreauditVersion_1_0_7 implements UpdateModuleInterface {

	/**
	 * Splits ids into half-open batches [startId, endId) of at most 50000 and returns -1 once
	 * startId passes maxId. Example with startId 0 and maxId 120000: 50000, 100000, 120001, then
	 * -1.
	 */
	long calcEndId(long startId, long maxId) {
		long newEndId = maxId + 1;
		if (startId > maxId)
			newEndId = -1;
		else if (startId + 50000 >= maxId)
			newEndId = maxId + 1;
		else
			newEndId = startId + 50000;
		return newEndId;
	}

	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection con = dbTools.getConnection();
		final ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
		startLog.writeDescToFile("Update audit table with wrongly written audit entries for relationobjects", "preparing...");

		// only update the audit table if it is not already updated, this will not be the case, if the valdator core was installed from scratch
		if (!UpdateAgorumcoreauditVersion_NewVersion.initialUpdateRan) {

			// The pattern groups thousands and keeps two decimals, so 41.666… prints as 41.67.
			final DecimalFormat df = new DecimalFormat(",##0.00");
			long startId = 0;
			long endId = -1;
			long maxId = 0;
			// min and max return SQL NULL when no row matches, and getLong turns that into 0, so
			// both become 0 and only the batch for id 0 runs.
			try (PreparedStatement stmt = con.prepareStatement("select min(id) from agorumcoreaudit where commitid > 1000000")) {
				try (ResultSet result = stmt.executeQuery()) {
					if (result.next())
						startId = result.getLong(1);
				}
			}
			try (PreparedStatement stmt = con.prepareStatement("select max(id) from agorumcoreaudit where commitid > 1000000")) {
				try (ResultSet result = stmt.executeQuery()) {
					if (result.next())
						maxId = result.getLong(1);
				}
			}

			// The loop runs until calcEndId returns -1, and each pass handles the ids in [startId,
			// endId).
			endId = calcEndId(startId, maxId);
			while (endId != -1) {
				long amount = 0;
				// Only the id range limits this select; the commitid filter applies to the bounds
				// alone, so rows in range with a lower commitid are repaired too.
				try (PreparedStatement stmt = con.prepareStatement(
						"select id,leftobjectuuid,rightobjectuuid,referenceobject,action from agorumcoreaudit where id >= ? and id < ? and leftobjectuuid='' and rightobjectuuid != '' order by id")) {
					stmt.setLong(1, startId);
					stmt.setLong(2, endId);
					try (ResultSet result = stmt.executeQuery()) {
						while (result.next()) {
							final Long id = result.getLong(1);
							final String leftObjUUID = result.getString(2);
							final String rightObjUUID = result.getString(3);
							final Long refObj = result.getLong(4);
							final int action = result.getInt(5);

							String uuid = null;
							// The trim checks also drop rows whose rightobjectuuid is only
							// whitespace. Rows with action 3 are left unchanged, but they still
							// count toward amount, as do all other selected rows.
							if (action != 3 && (leftObjUUID != null && leftObjUUID.trim().length() == 0 && rightObjUUID != null
									&& rightObjUUID.trim().length() > 0)) {
								// The uuid comes from any other row of the same referenceobject
								// that has a leftobjectuuid; with no order by, the first row the
								// database returns is used.
								try (PreparedStatement stmt2 = con.prepareStatement(
										"select leftobjectuuid from agorumcoreaudit where referenceobject=? and leftobjectuuid != ''")) {
									stmt2.setLong(1, refObj);
									try (ResultSet result2 = stmt2.executeQuery()) {
										if (result2.next())
											uuid = result2.getString(1);
									}
								}
								// With no donor row the whole update stops here, while batches
								// committed in earlier passes stay committed.
								if (uuid == null)
									throw new Exception("No uuid found for object: " + refObj + ", aborting...");
								try (PreparedStatement stmt1 = con.prepareStatement("update agorumcoreaudit set leftobjectuuid=? where id=?")) {
									stmt1.setString(1, uuid);
									stmt1.setLong(2, id);
									stmt1.execute();
								}
							}
							amount++;
						}
					}
				}
				// Example: with maxId 120000 the first batch ends at 50000, giving 41.67%, and the
				// last ends at 120001, which prints as 100.00.
				final double percent = ((double) endId / (double) maxId) * 100;
				// Committing per batch keeps each transaction limited to one range of at most
				// 50000 ids.
				dbTools.commitTransaction();
				dbTools.beginTransaction();
				System.out.println(
						"Update left-/rightobjects in audit-table: " + df.format(percent) + "% (" + startId + " - " + endId + ", max=" + maxId + "), amount updated=" + amount);
				startLog.writeDescToFile("Update left-/rightobjects in audit-table",
						df.format(percent) + "% (" + startId + " - " + endId + ", max=" + maxId + "), amount updated=" + amount);
				// The next batch starts at the previous exclusive end, so no id is handled twice
				// or skipped.
				startId = endId;
				endId = calcEndId(startId, maxId);
			}
		} else {
			System.out.println(
					"left-/rightobjects are already correct, cause of new installation of the agorumcoreaudit module, skipping this update");
		}
		System.out.println("UpdateAgorumcoreauditVersion_1_0_7 successful");
	}
}
