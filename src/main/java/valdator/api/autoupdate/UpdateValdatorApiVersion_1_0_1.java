/*
 * Runs a database update step for API version 1.0.1. It adds a cryptkeyclasses row linking ident
 * "metadb" to the session implementation class name.
 */
package valdator.api.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateValdatorApiVersion_1_0_1 implements UpdateModuleInterface 
{
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception 
	{
		// The connection is taken from dbTools and left open here; the statement is the only
		// resource this method closes.
		Connection connection = dbTools.getConnection();
		
		PreparedStatement pstmt = null;
		try {
			pstmt = connection.prepareStatement("INSERT INTO cryptkeyclasses (ident, class) VALUES (?, ?)");
			pstmt.setString(1, "metadb");
			pstmt.setString(2, "valdator.api.session.impl.SessionImpl");

			// No existence check precedes the insert, so a repeat run adds a duplicate row or
			// fails on a constraint.
			pstmt.executeUpdate();
		}
		finally
		{
			// pstmt stays null if prepareStatement throws, which is why the close is guarded.
			if(pstmt != null) pstmt.close();
		}
		
	}
}
