/*
 * Renames column LEVEL of FPRCYCLE to CYCLELEVEL with the rename syntax of the dialect read from
 * NGFSDB. A failure, such as the column having been renamed already, only prints a stack trace,
 * and success is still reported.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_7_4 implements UpdateModuleInterface
{
	public void runUpdate( DatabaseTools dbTools, String deployPath ) throws Exception
	{
		PreparedStatement pStmt;
		ResultSet rSet;
		Connection conn = dbTools.getConnection();
		pStmt = conn.prepareStatement( "select NGFSDBNAME from NGFSDB" );
		rSet = pStmt.executeQuery();
		rSet.next();
		String dbName = rSet.getString( 1 );
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;

		try
		{
			if ( dbName.equals( "postgresql" ) )
			{
				pStmt = conn.prepareStatement( "alter table FPRCYCLE rename COLUMN LEVEL TO CYCLELEVEL" );
			}
			else if ( dbName.equals( "mssql" ) )
			{
				// SQL Server renames through this procedure, which takes 'table.column', the new
				// name and the object type.
				pStmt = conn.prepareStatement( "sp_RENAME 'FPRCYCLE.LEVEL', 'CYCLELEVEL', 'COLUMN'" );
			}
			else if ( dbName.equals( "mysql" ) )
			{
				// MySQL CHANGE needs the full column definition, so the renamed column is declared
				// as a nullable int(10) with default NULL.
				pStmt = conn.prepareStatement( "alter table FPRCYCLE change COLUMN LEVEL CYCLELEVEL int(10) default NULL" );
			}
			else if ( dbName.equals( "sybase" ) )
			{
				pStmt = conn.prepareStatement( "alter table FPRCYCLE rename LEVEL TO CYCLELEVEL" );
			}
			else
			{
				throw new Exception( "Unknown database type: " + dbName );
			}
			pStmt.execute();
			pStmt.close();
			pStmt = null;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		System.err.println( "UpdateRoyiVersion_4_7_4 successfull" );
	}
}
