/*
 * Adds a non-null BIGINT column CUSTOMVALUE with default 0 to EVENTASSISTANCE, using the DDL for
 * the dialect read from NGFSDB. Any failure of the DDL, including an unknown dialect, is printed
 * with its stack trace and swallowed, after which runUpdate reports success.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_7_3 implements UpdateModuleInterface
{
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
	{
		PreparedStatement pStmt;
		ResultSet rSet;
		Connection conn = dbTools.getConnection();
		pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		rSet = pStmt.executeQuery();
		// Only the first row is read; its value selects the branch below.
		rSet.next();
		String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;
		
		try
		{
			// The default of 0 lets a NOT NULL column be added to a table that already holds rows.
			if (dbName.equals("postgresql"))
				pStmt = conn.prepareStatement("alter table EVENTASSISTANCE add COLUMN CUSTOMVALUE BIGINT DEFAULT 0 NOT NULL");
			else if (dbName.equals("mssql"))
				pStmt = conn.prepareStatement("alter table EVENTASSISTANCE add CUSTOMVALUE BIGINT DEFAULT 0 NOT NULL");
			else if (dbName.equals("mysql"))
				pStmt = conn.prepareStatement("alter table EVENTASSISTANCE add COLUMN CUSTOMVALUE BIGINT DEFAULT 0 NOT NULL");
			else if (dbName.equals("sybase"))
				pStmt = conn.prepareStatement("alter table EVENTASSISTANCE add CUSTOMVALUE BIGINT DEFAULT 0 NOT NULL");
			else
				throw new Exception("Unknown database type: " + dbName);
			
			pStmt.execute();
			pStmt.close();
			pStmt = null;
		}
		catch (Exception e)
		{
			System.out.println("CUSTOMVALUE column already exists (1)");
			e.printStackTrace();
		}

		
		System.err.println("UpdateRoyiVersion_4_7_3 successfull");
	}
}
