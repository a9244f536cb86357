/*
 * Resets the "MyFiles" text key in every directory user's home folder, then sets the text keys of
 * the root folder and "/valdator/roi/Files". runUpdate scans user ids in half-open ranges
 * [startId, endId) that calcEndId hands out, up to the sequence id, until it returns -1. A failure
 * for one user is printed and the batch carries on. Progress goes to standard out and to the start
 * description log after each range.
 */
package valdator.roi.autoupdate.updates;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

public class UpdateApplicationRoyiVersion_5_2_6 implements UpdateApplicationModuleInterface {


    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        long startId = 0;
        long endId;
        // The current sequence id is the upper bound of the scan, so ids issued after this call
        // are not visited.
        long maxId = sessionController.getSequenceId();

        endId = calcEndId(startId, maxId);

	    ValdatorCoreStartDescLogger fileLogger = new ValdatorCoreStartDescLogger();

	    final DecimalFormat df = new DecimalFormat(",##0.00");

	    try (Connection conn = new ConnectionUtils().getConnection()) {
            while (endId != -1) {
	            long amount = 0;

                // The join keeps only global objects that are also directory users, and the
                // half-open range means consecutive batches never overlap.
                try (PreparedStatement pStmt = conn.prepareStatement("select a.id from globalobject a, directoryuserobject b where a.id=b.id and a.id >= ? and a.id < ?")) {
                    pStmt.setLong(1, startId);
                    pStmt.setLong(2, endId);
                    try (ResultSet resultSet = pStmt.executeQuery()) {
                        while (resultSet.next()) {
                            long id = resultSet.getLong(1);
	                        try {
		                        // Any exception along this chain (the cast, the profile, the home
		                        // folder or the MyFiles lookup) is caught below, and amount is
		                        // still counted, so amount reports rows visited, not successful
		                        // updates.
		                        FolderObjectClientBean myFolder = ((DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(id)).getPrimaryUserProfile().getHomeFolder();
		                        myFolder.getItem("MyFiles").setObjectTextKey("valdator.folders.myfiles");
                            } catch (Exception e) {
		                        e.printStackTrace();
	                        }
	                        amount++;
                        }
                    }
                }

	            // The last batch uses endId = maxId + 1, so this can go past 100: maxId 99 gives
	            // 100 * 100 / 99, shown as "101.01".
	            double percent = (100.0 * (double)endId/(double)maxId);
	            String logMsg = "Updating home folder text keys for users: ("+startId+" - "+endId+", max="+maxId+"), amount updated="+amount;

                System.out.println(logMsg);

	            fileLogger.writeDescToFile("Updating home folder text keys for users", ""+df.format(percent)+ "% ("+startId+" - "+endId+" / "+maxId+"), amount updated="+amount);

	            startId = endId;
                endId = calcEndId(startId, maxId);
            }

			// These run once, after every batch, while the connection is still open.
			sessionController.findGlobalObjectByPath("/").setObjectTextKey("valdator.folders.root");
			sessionController.findGlobalObjectByPath("/valdator/roi/Files").setObjectTextKey("valdator.folders.files");
        }

    }

	/**
	 * Example with maxId 120000: 0 → 50000, 50000 → 100000, 100000 → 120001 because 150000 exceeds
	 * maxId, then 120001 ≥ maxId gives -1 and the loop stops. With maxId 0 the first call already
	 * returns -1, so no batch runs.
	 */
	long calcEndId(long startId, long maxId) {
		long newEndId = maxId + 1;
		final int SPLIT_SIZE = 50000;
		if (startId >= maxId) {
            newEndId = -1;
        } else if ((startId + SPLIT_SIZE) > maxId) {
            newEndId = maxId + 1;

        } else {
            newEndId = startId + SPLIT_SIZE;
        }
		return newEndId;
	}

}
