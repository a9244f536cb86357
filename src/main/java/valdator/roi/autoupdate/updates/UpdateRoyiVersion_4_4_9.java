/*
 * Rewrites RIGHTOBJECTNAME in FOLDERPATHRELATIONOBJECT as the lowercase NAME of the globalobject
 * that the relation's RIGHTOBJECT points to. It joins RELATIONOBJECT, FOLDERPATHRELATIONOBJECT and
 * globalobject, then updates each row by id with its own statement. Progress is printed every 1000
 * rows.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class UpdateRoyiVersion_4_4_9 implements UpdateModuleInterface {

	public void runUpdate(DatabaseTools dbTools,
			String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();

		update(conn);

		System.err.println("UpdateRoyiVersion_4_4_9 successfull");
	}

	public void update(Connection conn) throws Exception {

		Hashtable tableOkHash = new Hashtable();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int count = 0;
		try {

			// Column 1 is the relation id and column 4 the globalobject NAME; only rows whose
			// right object exists in globalobject are returned.
			pstmt = conn.prepareStatement("select  a.id,  a.RIGHTOBJECT,  b.RIGHTOBJECTNAME,  c.NAME  from   RELATIONOBJECT a,   FOLDERPATHRELATIONOBJECT b,   globalobject c where   a.id = b.id   and   a.RIGHTOBJECT = c.id");
			rs = pstmt.executeQuery();

			if (rs != null) {
				while (rs.next()) {
					count++;

					// Example: rows 1000, 2000 and so on print the running count; row 999 prints
					// nothing.
					if (count % 1000 == 0)
						System.err
								.println("Update RIGHTOBJECTNAME COUNT : "
										+ count);
					long id = rs.getLong(1);
					long rightObject = rs.getLong(2);
					String rightObjectName = rs.getString(3);
					String goName = rs.getString(4);

					PreparedStatement pstmtU = null;
					try {
						pstmtU = conn
								.prepareStatement("update FOLDERPATHRELATIONOBJECT  set RIGHTOBJECTNAME=? where id = ?");
						// toLowerCase uses the default locale. A null NAME throws
						// NullPointerException here and ends the update.
						pstmtU.setString(1, goName.toLowerCase());
						pstmtU.setLong(2, id);
						pstmtU.executeUpdate();
					} finally {
						if (pstmtU != null) {
							try {
								pstmtU.close();
								pstmtU = null;
							} catch (Exception ignore) {
							}
						}
					}

				}
			}
		} finally {

			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception ignore) {
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception ignore) {
				}
			}
		}

	}
}
