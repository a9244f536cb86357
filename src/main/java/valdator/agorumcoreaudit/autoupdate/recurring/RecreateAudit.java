/*
 * When a recreation marker file exists, empties the agorumcoreaudit table and gives each
 * globalobject and internalobject row in the scanned id range a fresh lowercase UUID. It then
 * reruns the NewVersion and 1.0.0 update modules and deletes the marker. Each UUID pass reads ids
 * in windows of up to 50000, from 0 toward the current sequence id, with bounds computed by
 * calcEndId. Rows are updated one by one, and the transaction is committed and reopened after
 * every window. Progress goes to standard output and to the start description log.
 */
package valdator.agorumcoreaudit.autoupdate.recurring;

import valdator.agorumcoreaudit.autoupdate.UpdateAgorumcoreauditVersion_1_0_0;
import valdator.agorumcoreaudit.autoupdate.UpdateAgorumcoreauditVersion_NewVersion;
import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.uuid.UUIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

/**
 * This Class is called within the normal update process. Within this Class it
 * could be determined if the audit should be recreated
 */
public class RecreateAudit implements UpdateModuleInterface
{

	@Override
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception
	{
		// Without the marker file, this method does nothing at all.
		if (RecreateAuditHelperAutoUpdate.doRecreate())
		{
			final ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
			String msg = "Found recreation info, recreating audit tables";
			System.out.println(msg);
			startLog.writeDescToFile("Recreation of audit table", msg);
			final Connection conn = dbTools.getConnection();
			// The table is emptied before the UUID passes and before the two update modules run
			// again.
			try (PreparedStatement pstmt = conn.prepareStatement("truncate table agorumcoreaudit"))
			{
				msg = "truncating table...";
				System.out.println(msg);
				startLog.writeDescToFile("Recreation of audit table", msg);
				pstmt.execute();
			}

			// Assign new UUIDs to all global and internal objects
			updateAllGlobalObjectUuids(dbTools, deployPath);
			updateAllInternalObjectUuids(dbTools, deployPath);

			// The NewVersion module runs before the 1.0.0 module, and both receive the same
			// dbTools and deployPath.
			final UpdateAgorumcoreauditVersion_NewVersion upd1 = new UpdateAgorumcoreauditVersion_NewVersion();
			upd1.runUpdate(dbTools, deployPath);
			final UpdateAgorumcoreauditVersion_1_0_0 upd2 = new UpdateAgorumcoreauditVersion_1_0_0();
			upd2.runUpdate(dbTools, deployPath);

			startLog.writeDescToFile("Recreation of audit table", "Finished");

			// The marker is removed only after every step above has returned normally. If an
			// exception is thrown earlier, the marker stays, and doRecreate reports true again on
			// the next call.
			RecreateAuditHelperAutoUpdate.removeRecreateInfo();
		}
	}

	private void updateAllGlobalObjectUuids(final DatabaseTools dbTools, final String deployPath) throws Exception
	{

		// The current sequence id serves as maxId, so rows with larger ids are never scanned.
		final long newId = dbTools.getSequenceId();

		final Connection conn = dbTools.getConnection();
		PreparedStatement pStmtUpdate = null;
		final DecimalFormat df = new DecimalFormat(",##0.00");

		final long minId = 0;
		final long maxId = newId;
		long startId = minId;
		// endId is exclusive, and a value of -1 ends the loop before any query runs.
		long endId = calcEndId(startId, maxId);
		int amount = 0;

		final UUIDGenerator uuid = new UUIDGenerator();
		final ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
		startLog.writeDescToFile("Updating UUIDs of global objects", "preparing...");
		while (endId != -1)
		{
			amount = 0;
			// Each window selects ids in [startId, endId), so consecutive windows neither overlap
			// nor leave gaps between them.
			try (PreparedStatement pStmt = conn.prepareStatement("select id from globalobject where id >= ? and id < ?"))
			{
				pStmt.setLong(1, startId);
				pStmt.setLong(2, endId);
				try (ResultSet resultSet = pStmt.executeQuery())
				{
					amount = 0;
					while (resultSet.next())
					{
						final long id = resultSet.getLong(1);
						// Every row gets its own update statement and a newly generated UUID,
						// lowercased before it is stored.
						pStmtUpdate = conn.prepareStatement("update globalobject set uuid=? where id=?");
						pStmtUpdate.setString(1, uuid.getUUID().toLowerCase());
						pStmtUpdate.setLong(2, id);
						pStmtUpdate.execute();
						pStmtUpdate.close();
						pStmtUpdate = null;
						amount++;
					}
				}
			}

			// maxId is always above 0 inside the loop, because calcEndId returns -1 up front
			// otherwise. The last window uses maxId + 1 as its end, so it can report slightly over
			// 100 percent.
			final double percent = ((double) endId / (double) maxId) * 100.0;
			System.out.println(
					"Update GlobalObject-UUID: (" + startId + " - " + endId + ", max=" + maxId + "), amount updated="
							+ amount);
			startLog.writeDescToFile("Updating UUIDs of global objects",
					df.format(percent) + "% (" + startId + " - " + endId + " / " + maxId + "), amount updated=" + amount);
			startId = endId;
			endId = calcEndId(startId, maxId);

			// Committing and immediately beginning a new transaction keeps each window's updates
			// in a transaction of its own.
			dbTools.commitTransaction();
			dbTools.beginTransaction();
		}
	}

	/**
	 * Returns the exclusive end of the next window, which is startId + 50000, capped at maxId + 1
	 * when that would pass maxId. It returns -1 once startId has reached maxId. Example with maxId
	 * 120000: start 0 gives 50000, start 50000 gives 100000, start 100000 gives 120001, and start
	 * 120001 gives -1.
	 */
	long calcEndId(final long startId, final long maxId)
	{
		long newEndId = maxId + 1;

		if (startId >= maxId)
		{
			newEndId = -1;
		} else
		{
			if (startId + 50000 > maxId)
			{
				newEndId = maxId + 1;
			} else
			{
				newEndId = startId + 50000;
			}
		}
		return newEndId;
	}

	/**
	 * Performs the same windowed pass as updateAllGlobalObjectUuids, but over internalobject. It
	 * reads the sequence id afresh, so its upper bound can differ from the one used in the global
	 * pass.
	 */
	private void updateAllInternalObjectUuids(final DatabaseTools dbTools, final String deployPath) throws Exception
	{
		final long newId = dbTools.getSequenceId();

		final Connection conn = dbTools.getConnection();
		PreparedStatement pStmtUpdate = null;
		final DecimalFormat df = new DecimalFormat(",##0.00");

		final long minId = 0;
		final long maxId = newId;
		long startId = minId;
		long endId = calcEndId(startId, maxId);
		int amount = 0;

		final UUIDGenerator uuid = new UUIDGenerator();
		final ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
		startLog.writeDescToFile("Updating UUIDs of internal objects", "preparing...");
		while (endId != -1)
		{
			amount = 0;
			try (PreparedStatement pStmt = conn.prepareStatement("select id from internalobject where id >= ? and id < ?"))
			{
				pStmt.setLong(1, startId);
				pStmt.setLong(2, endId);
				try (ResultSet resultSet = pStmt.executeQuery())
				{
					amount = 0;
					while (resultSet.next())
					{
						final long id = resultSet.getLong(1);
						pStmtUpdate = conn.prepareStatement("update internalobject set uuid=? where id=?");
						pStmtUpdate.setString(1, uuid.getUUID().toLowerCase());
						pStmtUpdate.setLong(2, id);
						pStmtUpdate.execute();
						pStmtUpdate.close();
						pStmtUpdate = null;
						amount++;
					}
				}
			}

			// As in the global pass, this percentage is based on the exclusive window end.
			final double percent = ((double) endId / (double) maxId) * 100.0;
			System.out.println(
					"Update InternalObject-UUID: (" + startId + " - " + endId + ", max=" + maxId + "), amount updated="
							+ amount);
			startLog.writeDescToFile("Updating UUIDs of internal objects",
					df.format(percent) + "% (" + startId + " - " + endId + " / " + maxId + "), amount updated=" + amount);
			startId = endId;
			endId = calcEndId(startId, maxId);

			dbTools.commitTransaction();
			dbTools.beginTransaction();
		}
	}
}
