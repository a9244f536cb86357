/*
 * Renames the NUMBER column of d4waddressphone to ADDRNUMBER and updates the attribute metadata to
 * match. The database kind read from NGFSDB picks the rename syntax. The class id of
 * D4WADDRESSPHONE is then read from CLASSOBJECT, and each ATTRIBUTEOBJECT row of that class whose
 * DATABASEOBJECTNAME is NUMBER is switched to ADDRNUMBER. The table is changed before the
 * metadata.
 */
package valdator.desk4web.address.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateAddressVersion_4_1_8 implements UpdateModuleInterface
{
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
		Connection conn = dbTools.getConnection();
        
        PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
        ResultSet rSet = pStmt.executeQuery();
        rSet.next();
        String dbName = rSet.getString(1);
        rSet.close();
        rSet = null;
        pStmt.close();
        pStmt = null;
        
        // Renaming Table Column: D4WADDRESSPHONE.NUMBER -> D4WADDRESSPHONE.ADDRNUMBER
        try{
	        // Any exception here, including an unknown database name, is printed and passed on to
	        // the caller.
	        if(dbName.equals("postgresql")){
	        	pStmt = conn.prepareStatement("alter table d4waddressphone rename COLUMN NUMBER TO ADDRNUMBER");
	        }else if(dbName.equals("mssql")){
	        	// On mssql the rename goes through the sp_RENAME system procedure rather than
	        	// ALTER TABLE.
	        	pStmt = conn.prepareStatement("sp_RENAME 'd4waddressphone.NUMBER', 'ADDRNUMBER', 'COLUMN'");
	        }else if(dbName.equals("mysql")){
	        	// MySQL's CHANGE COLUMN restates the full definition, here varchar(20) default
	        	// NULL, so the type is set anew along with the name.
	        	pStmt = conn.prepareStatement("alter table d4waddressphone change COLUMN NUMBER ADDRNUMBER varchar(20) default NULL");
	        }else  if(dbName.equals("sybase")){
	        	pStmt = conn.prepareStatement("alter table d4waddressphone rename NUMBER TO ADDRNUMBER");
	        }else {
	        	throw new Exception("Unknown database type: " + dbName);
	        }
	
	        pStmt.execute();
	        pStmt.close();
	        pStmt = null;
	        
	        // Renaming DBObject: D4WADDRESSPHONE.NUMBER -> D4WADDRESSPHONE.ADDRNUMBER
	        pStmt = conn.prepareStatement("select id from classobject where uniquename = 'D4WADDRESSPHONE'");
	        rSet = pStmt.executeQuery();
	        // Needs a D4WADDRESSPHONE class row; with none, reading the id fails, and the catch
	        // below passes the error on after the column has already been renamed.
	        rSet.next();
	        long classId = rSet.getLong(1);
	        rSet.close();
	        pStmt.close();
	        
	        pStmt = conn.prepareStatement("update attributeobject set databaseobjectname='ADDRNUMBER' where class="+classId+" and databaseobjectname='NUMBER'");
	        pStmt.execute();
	        pStmt.close();
        }catch(Exception e){
        	e.printStackTrace();
        	throw e;
        }
        
        System.err.println("UpdateAddressVersion_4_1_8 successfull");
        
    }
}
