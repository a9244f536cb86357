/*
 * Finds every column in every listed table whose type starts with longtext. It redefines each one
 * as plain longtext, restating NOT NULL and the column comment. The column default is not
 * restated. Tables come from SHOW TABLES and columns from SHOW FULL FIELDS, with each column
 * changed by its own statement. Result sets and statements are closed in finally blocks that
 * swallow close errors. Errors from the ALTER statements still propagate and end the update.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class UpdateRoyiVersion_4_4_8 implements UpdateModuleInterface{

    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
   		Connection conn = dbTools.getConnection();
		update(conn);
		
		System.err.println("UpdateRoyiVersion_4_4_8 successfull");
	}

	/**
	 * Unlike the collation update, no table-level ALTER runs first, and the tableOkHash created
	 * here is not read.
	 */
	public void update(Connection conn) throws Exception {

		Hashtable tableOkHash = new Hashtable();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			pstmt = conn.prepareStatement("show tables");
			rs = pstmt.executeQuery();

			if (rs != null) {
				while (rs.next()) {
					String tablename = rs.getString(1);

					PreparedStatement pstmtC = null;
					ResultSet rsC = null;
					try {
						// Field,Type,Collation,Null,Key,Default,Extra,Privileges,Comment
						pstmtC = conn.prepareStatement("show full fields from "
								+ tablename);

						rsC = pstmtC.executeQuery();
						if (rsC != null) {
							while (rsC.next()) {
							    
							   
								String columnName = rsC.getString("Field");
								String type = rsC.getString("Type");
								String collation = rsC.getString("Collation");
								String key = rsC.getString("Key");
								String nullable = rsC.getString("Null");
								String comment = rsC.getString("Comment");

								// The test is case-insensitive and anchored at position 0:
								// longtext matches, while mediumtext or tinytext give -1 and are
								// skipped.
								if (type.toUpperCase().indexOf("longtext".toUpperCase() ) == 0) {
									System.err.println(tablename + "."
											+ columnName + "  " + type + "  :"
											+ collation);
									
									
									    String pk = "";
									    // A primary-key column is restated as NOT NULL even if
									    // Null reads YES.
									    if (key.equalsIgnoreCase("PRI") || "NO".equalsIgnoreCase(nullable)) {
									        pk += " NOT NULL ";
									    }
									    if (comment != null && comment.length() > 0) {
									        // Example: the comment it's becomes COMMENT 'it''s',
									        // and backslashes are doubled the same way.
									        pk += " COMMENT '" + comment.replace("\\", "\\\\").replace("'", "''") + "' ";
									    }
										// The type is replaced by plain longtext, so text after
										// the prefix in Type is not carried over. NOT NULL and the
										// comment of the column are restated. No collation is
										// given, so the table default applies.
										String alterTable = "alter table "
												+ tablename + " " + "modify "
												+ columnName + " "+" longtext "+pk;

										PreparedStatement pstmtA = null;

										pstmtA = null;
										try {
										    System.err.println(alterTable+";");
											pstmtA = conn.prepareStatement(alterTable);
											pstmtA.execute();
										} finally {
											if (pstmtA != null) {
												try {
													pstmtA.close();
													pstmtA = null;
												} catch (Exception ignore) {
												}
											}
										}
								}
							}
						}
					} finally {


						// The column result set and its statement are closed for each table before
						// the next table is read.
						if (rsC != null) {
							try {
								rsC.close();
								rsC = null;
							} catch (Exception ignore) {
							}
						}

						if (pstmtC != null) {
							try {
								pstmtC.close();
								pstmtC = null;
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
