/*
 * Creates ROICREDENTIALALIASES and fills it with one row for each DISTINGUISHEDNAME in
 * ROICREDENTIALMANAGER. Each row uses that name as both its alias and its distinguished name. The
 * table must not already exist, or the CREATE fails before any copying.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_4_5 implements UpdateModuleInterface{

    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception{
		Connection conn = dbTools.getConnection();
		PreparedStatement pStmt = null;

		// BINARY makes comparisons on both columns case-sensitive, and ALIAS is the primary key.
		pStmt = conn.prepareStatement("CREATE TABLE ROICREDENTIALALIASES ("
        +"ALIAS                   VARCHAR(255)  BINARY NOT NULL,"
        +"DISTINGUISHEDNAME       VARCHAR(255)  BINARY NOT NULL," 
        +"PRIMARY KEY ROICREDENTIALALIASES_PK (ALIAS)"
        +")"
        +"type=innodb");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
	
		String select = "select DISTINGUISHEDNAME from ROICREDENTIALMANAGER";
		pStmt = conn.prepareStatement(select);
		ResultSet rs = pStmt.executeQuery();
		
		if ( rs != null ) {
		    while ( rs.next()) {
		        String name = rs.getString(1);
		        // A duplicate or null DISTINGUISHEDNAME fails this insert through the primary key
		        // or NOT NULL rule, which aborts the update.
		        PreparedStatement pStmtI = conn.prepareStatement("insert into ROICREDENTIALALIASES (ALIAS,DISTINGUISHEDNAME) values (?,?)");
		        pStmtI.setString(1, name);
		        pStmtI.setString(2, name);
		        pStmtI.execute();
		        pStmtI.close();
		        pStmtI = null;
		    }

		}
     
        System.err.println("UpdateRoyiVersion_4_4_5 successfull");
    }
}
