/*
 * Runs a database update step for API version 1.0.0. It inserts one row into cryptkeyclasses
 * pairing the ident "metadb" with a handler class name.
 */
package valdator.api.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateValdatorApiVersion_1_0_0 implements UpdateModuleInterface 
{
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception 
	{
		// The connection comes from dbTools and is not closed here; only the statement opened
		// below is released.
		Connection connection = dbTools.getConnection();
		
		PreparedStatement pstmt = null;
		try {
			pstmt = connection.prepareStatement("INSERT INTO cryptkeyclasses (ident, class) VALUES (?, ?)");
			pstmt.setString(1, "metadb");
			pstmt.setString(2, "valdator.api.object.data.JdbcDataHandler");

			// Running this step twice inserts a second row unless a table constraint rejects it,
			// in which case the SQLException propagates.
			pstmt.executeUpdate();
		}
		finally
		{
			// The null check covers a failure inside prepareStatement, where pstmt is never
			// assigned.
			if(pstmt != null) pstmt.close();
		}
		
	}
}
