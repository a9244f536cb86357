/*
 * Widens APPUSERPROFILEOBJECT.APPVALUE to a large text type per dialect, then updates its
 * ATTRIBUTEOBJECT metadata to type LONGTEXT with length 4000. This update has no catch of its own,
 * so any failing statement or an unknown dialect reaches the caller. Oracle is handled here as
 * well and gets VARCHAR2(4000). Each branch leaves one prepared statement in pStmt, which the
 * shared execute below runs.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_7_5 implements UpdateModuleInterface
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
		
		if (dbName.equals("postgresql"))
			pStmt = conn.prepareStatement("alter table APPUSERPROFILEOBJECT alter COLUMN APPVALUE TYPE TEXT");
		else if (dbName.equals("mssql"))
		{
			// SQL Server: finds the name of the constraint bound to appvalue through sysobjects
			// and sysconstraints, and drops it with dynamic SQL so that the column type can then
			// be changed.
			final String sql = "DECLARE @defname VARCHAR(100), @cmd VARCHAR(1000)\n" +
					"SET @defname = (SELECT name FROM sysobjects so\n" +
					"   JOIN sysconstraints sc ON so.id = sc.constid\n" +
					" WHERE object_name(so.parent_obj) = 'appuserprofileobject'\n" +
					"   AND sc.colid =\n" +
					"       (SELECT colid FROM syscolumns WHERE id = object_id('dbo.appuserprofileobject') AND name = 'appvalue'))\n" +
					"  SET @cmd = 'ALTER TABLE appuserprofileobject DROP CONSTRAINT ' + @defname\n" +
					" EXEC(@cmd)";
			pStmt = conn.prepareStatement(sql);
			pStmt.execute();
			
			pStmt = conn.prepareStatement("alter table appuserprofileobject alter column appvalue ntext null");
			pStmt.execute();
			pStmt.close();
			// This restores a NULL default on the changed column; it is run by the shared execute
			// below.
			pStmt = conn.prepareStatement("ALTER TABLE appuserprofileobject ADD  DEFAULT (NULL) FOR appvalue");
		}
		else if (dbName.equals("mysql"))
			pStmt = conn.prepareStatement("alter table APPUSERPROFILEOBJECT modify COLUMN APPVALUE LONGTEXT BINARY");
		else if (dbName.equals("sybase"))
			pStmt = conn.prepareStatement("alter table APPUSERPROFILEOBJECT alter APPVALUE long varchar");
		else if (dbName.equals("oracle"))
			pStmt = conn.prepareStatement("alter table APPUSERPROFILEOBJECT modify (\"APPVALUE\" VARCHAR2(4000))");
		else
			throw new Exception("Unknown database type: " + dbName);
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		
		//change attributemetadata
		final long classIdAppUserProfil  = dbTools.getClassIdFromClassName("APPUSERPROFILEOBJECT");
		// The metadata row is found by the class id of APPUSERPROFILEOBJECT and the column name,
		// so only APPVALUE of that class changes.
		pStmt = conn.prepareStatement("update ATTRIBUTEOBJECT SET DATALENGTH=4000, DATATYPE='LONGTEXT' where CLASS=? AND DATABASEOBJECTNAME='APPVALUE'");
		pStmt.setLong(1, classIdAppUserProfil);
		pStmt.execute();
		pStmt.close();
		pStmt = null;
	}
}
