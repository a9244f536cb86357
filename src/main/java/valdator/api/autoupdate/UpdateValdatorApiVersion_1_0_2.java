/*
 * Runs a database update step for API version 1.0.2. It deletes every cryptkeyclasses row whose
 * class column equals the JDBC data handler class name.
 */
package valdator.api.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateValdatorApiVersion_1_0_2 implements UpdateModuleInterface 
{
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception 
	{
		Connection connection = dbTools.getConnection();
		
		PreparedStatement pstmt = null;
		try {
			// Rows are matched by class alone, so a match is removed whatever its ident. If
			// nothing matches, zero rows change and no error is raised.
			pstmt = connection.prepareStatement("DELETE FROM cryptkeyclasses WHERE class=?");
			pstmt.setString(1, "valdator.api.object.data.JdbcDataHandler");

			pstmt.executeUpdate();
		}
		finally
		{
			// The statement is closed even when executeUpdate throws, and the dbTools connection
			// is left open.
			if(pstmt != null) pstmt.close();
		}
		
	}
}
