/*
 * runUpdate only reads the dialect name from NGFSDB and prints a success message. The private
 * helpers are MySQL-specific. They read table and column metadata with SHOW statements and issue
 * ALTER TABLE for whole tables, for longtext columns and for the collation of one column. Each
 * helper closes its cursors and statements in finally blocks and ignores errors from those closes,
 * so a close error cannot hide the original exception.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_7_7 implements UpdateModuleInterface
{
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception
	{
		PreparedStatement pStmt;
		ResultSet rSet;
		final Connection conn = dbTools.getConnection();
		pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		rSet = pStmt.executeQuery();
		rSet.next();
		final String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;
		
		System.err.println("UpdateRoyiVersion_4_7_7 successfull");
	}
	
	/**
	 * Walks SHOW TABLE STATUS and runs a bare "alter table <name>" for each table whose collation
	 * is not latin1_swedish_ci.
	 */
	private void updateTables(final Connection conn) throws Exception
	{
    	PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement("show table status");
			rs = pstmt.executeQuery();
			if (rs != null)
			{
				while (rs.next())
				{
					final String tablename = rs.getString("Name");
					final String collation = rs.getString("Collation");
					// The comparison ignores case, and a null collation counts as different, so
					// that table is altered too.
					if (collation == null || !collation.equalsIgnoreCase("latin1_swedish_ci"))
					{
						PreparedStatement pstmtA = null;
						final String alterTableName = "alter table " + tablename;
						try
						{
							System.out.println(alterTableName);
							pstmtA = conn.prepareStatement(alterTableName);
							pstmtA.execute();
						}
						finally
						{
							// Each alter statement is closed right away, so statements do not pile
							// up across many tables.
							if (pstmtA != null)
							{
								try
								{
									pstmtA.close();
									pstmtA = null;
								}
								catch (final Exception ignore)
								{}
							}
						}

					}
				}
			}
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
					rs = null;
				}
				catch (final Exception ignore)
				{}
			}
			if (pstmt != null)
			{
				try
				{
					pstmt.close();
					pstmt = null;
				}
				catch (final Exception ignore)
				{}
			}
		}
	}
	
	/**
	 * Walks every table from SHOW TABLES, reads its columns with SHOW FULL FIELDS, and re-declares
	 * each longtext column whose collation is not latin1_swedish_ci as a plain longtext.
	 */
	private void updateLongText(final Connection conn) throws Exception
	{
    	PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement("show tables");
			rs = pstmt.executeQuery();
			if (rs != null)
			{
				while (rs.next())
				{
					final String tablename = rs.getString(1);
					PreparedStatement pstmtC = null;
					ResultSet rsC = null;
					try
					{
						// The table name is concatenated unquoted, so it must be a valid bare
						// identifier.
						pstmtC = conn.prepareStatement("show full fields from " + tablename);
						rsC = pstmtC.executeQuery();
						if (rsC != null)
						{
							while (rsC.next())
							{
								final String columnName = rsC.getString("Field");
								final String type = rsC.getString("Type");
								final String collation = rsC.getString("Collation");
								final String key = rsC.getString("Key");
								if (type.equalsIgnoreCase("longtext"))
								{
									// APPVALUE of appuserprofileobject is skipped, which keeps the
									// definition it received in the 4.7.5 MySQL branch.
									if (!(tablename.equalsIgnoreCase("appuserprofileobject")&&columnName.equalsIgnoreCase("APPVALUE")))
									{
										if (collation == null|| !collation.equalsIgnoreCase("latin1_swedish_ci"))
										{
											System.out.println("setting collation of " + tablename + "." + columnName + "  " + type
									+ "  :" + collation);
											{
												String pk = "";
												// MODIFY replaces the whole column definition, so
												// primary-key columns get NOT NULL restated; other
												// attributes such as defaults are not restated.
												if (key.equalsIgnoreCase("PRI"))
													pk = " NOT NULL ";
												final String alterTable = "alter table " + tablename + " " + "modify " + columnName + " "
														+ " longtext " + pk;
												PreparedStatement pstmtA = null;
												try
												{
													System.out.println("  > " + alterTable + ";");
													pstmtA = conn.prepareStatement(alterTable);
													pstmtA.execute();
												}
												finally
												{
													if (pstmtA != null)
													{
														try
														{
															pstmtA.close();
															pstmtA = null;
														}
														catch (final Exception ignore)
														{}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					finally
					{
						// The inner cursor and statement are closed for each table before the next
						// one is read.
						if (rsC != null)
						{
							try
							{
								rsC.close();
								rsC = null;
							}
							catch (final Exception ignore)
							{}
						}
						if (pstmtC != null)
						{
							try
							{
								pstmtC.close();
								pstmtC = null;
							}
							catch (final Exception ignore)
							{}
						}
					}
				}
			}
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
					rs = null;
				}
				catch (final Exception ignore)
				{}
			}
			if (pstmt != null)
			{
				try
				{
					pstmt.close();
					pstmt = null;
				}
				catch (final Exception ignore)
				{}
			}
		}
	}
	
	/**
	 * Finds columnName in tableName, ignoring case, and, if its collation differs from the target,
	 * re-declares it with its current type plus a COLLATE clause. Example: a column name of type
	 * varchar(255) with collation utf8_general_ci and target latin1_swedish_ci gives "alter table
	 * x modify name varchar(255) COLLATE latin1_swedish_ci".
	 */
	private void changeCollation(final Connection conn, final String tableName, final String columnName, final String collation,final String givenType) throws Exception
	{
		PreparedStatement pstmtC = null;
		ResultSet rsC = null;
		try
		{
			pstmtC = conn.prepareStatement("show full fields from " + tableName);
			rsC = pstmtC.executeQuery();
			if (rsC != null)
			{
				while (rsC.next())
				{
					final String colName = rsC.getString("Field");
					final String type = rsC.getString("Type");
					final String curCollation = rsC.getString("Collation");
					final String key = rsC.getString("Key");
					if(colName.equalsIgnoreCase(columnName))
					{
						if ((curCollation==null)||(!curCollation.equalsIgnoreCase(collation)))
						{
							// givenType acts as a prefix to exclude: with "varchar", a
							// varchar(255) column is left unchanged, while null lets every type
							// through.
							if (givenType==null || (!type.startsWith(givenType)))
							{
								{
									String pk = "";
									if (key.equalsIgnoreCase("PRI"))
										pk = " NOT NULL ";
									// The type string from SHOW FULL FIELDS is reused as is, so
									// its length and unsigned flags carry over; only NOT NULL for
									// primary-key columns is added.
									final String alterTable = "alter table " + tableName + " " + "modify " + colName + " " + type + " "
											+ pk + " COLLATE "+collation;
									PreparedStatement pstmtA = null;
									try
									{
										System.out.println("  > " + alterTable + ";");
										pstmtA = conn.prepareStatement(alterTable);
										pstmtA.execute();
									}
									finally
									{
										if (pstmtA != null)
										{
											try
											{
												pstmtA.close();
												pstmtA = null;
											}
											catch (final Exception ignore)
											{}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			if (rsC != null)
			{
				try
				{
					rsC.close();
					rsC = null;
				}
				catch (final Exception ignore)
				{}
			}
			if (pstmtC != null)
			{
				try
				{
					pstmtC.close();
					pstmtC = null;
				}
				catch (final Exception ignore)
				{}
			}
		}
	}
}
