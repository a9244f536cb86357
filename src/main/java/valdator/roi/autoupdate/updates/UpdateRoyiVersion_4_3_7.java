/*
 * Redefines every column whose collation is latin1_swedish_ci in every table the connection lists.
 * For each such column it builds an ALTER TABLE ... MODIFY that restates the type, NOT NULL,
 * default and comment. Before the first column of a table is changed, it runs a bare "alter table
 * <name>" once; tableOkHash records tables already handled. Result sets and statements are closed
 * in finally blocks that swallow close errors. Errors from executing a statement still propagate
 * and end the update.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class UpdateRoyiVersion_4_3_7 implements
		UpdateModuleInterface {

	public void runUpdate(DatabaseTools dbTools,
			String deployPath) throws Exception {

		update(dbTools.getConnection());

		System.err.println("UpdateRoyiVersion_4_3_7 successfull");
	}

	/**
	 * Walks SHOW TABLES, then SHOW FULL FIELDS for each table; the column metadata read by name
	 * comes from that second result.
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
								String def = rsC.getString("Default");
								String comment = rsC.getString("Comment");

									// Columns without a collation, such as numeric ones, have a
									// null Collation, so they never match and are left alone.
									if ("latin1_swedish_ci".equalsIgnoreCase(collation) ) {
									    String pk = "";
									    // MODIFY redefines the column from the statement alone.
									    // The type, NOT NULL, default and comment are restated. No
									    // collation is given, so the table default applies.
									    if (key.equalsIgnoreCase("PRI") || "NO".equalsIgnoreCase(nullable) ) {
									        pk = " NOT NULL ";
									    }
									    if (def != null) {
									        // Example: a varchar(50) column with NOT NULL, default
									        // it's and no comment gives "varchar(50) NOT NULL
									        // DEFAULT 'it''s'".
									        pk += " DEFAULT " + quote(def);
									    }
									    if (comment != null && comment.length() > 0) {
									        pk += " COMMENT " + quote(comment);
									    }
										String alterTable = "alter table "
												+ tablename + " " + "modify "
												+ columnName + " " + type+pk;

										PreparedStatement pstmtA = null;

										
										// Only the first matching column of a table triggers the
										// bare ALTER TABLE; later columns find the name already in
										// the table.
										if (!tableOkHash.containsKey(tablename) ) {
										    tableOkHash.put(tablename,"");
										    String alterTableName = "alter table "+ tablename;
										    try
										    {
											    System.err.println(alterTableName);
											    pstmtA = conn.prepareStatement(alterTableName);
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
										// The per-column statement runs after the table-level one,
										// for each matching column.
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

	/**
	 * Doubles backslashes and single quotes, then wraps the text in single quotes. For example,
	 * a\b'c becomes 'a\\b''c'.
	 */
	private static String quote(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
