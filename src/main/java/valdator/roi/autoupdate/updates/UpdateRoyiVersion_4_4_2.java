/*
 * Redefines the name column of globalobject as varchar(255) with one ALTER statement.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateRoyiVersion_4_4_2 implements UpdateModuleInterface{


    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception{

		Connection conn = dbTools.getConnection();
		PreparedStatement pStmt = null;

		// MODIFY restates only the type, so NOT NULL and any default are not kept.
		pStmt = conn.prepareStatement("alter table globalobject modify name varchar(255)");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
        
        System.err.println("UpdateRoyiVersion_4_4_2 successfull");
    }
}
