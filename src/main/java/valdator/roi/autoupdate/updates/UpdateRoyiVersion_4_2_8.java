/*
 * Introduces ACLOBJECTTABLE, which pairs ACL ids with object ids. It fills the table from the ACL
 * column of every GLOBALOBJECT row, adds lookup indexes, and then rewrites the objectaccess.Select
 * property so the access check joins through the new table. The table is created and filled before
 * the property changes, so the new query refers to data that already exists. Any exception is
 * printed to standard error with its stack trace and then rethrown, so the caller still sees the
 * failure.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.FileTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateRoyiVersion_4_2_8 implements UpdateModuleInterface 
    {
    public void runUpdate (DatabaseTools dbTools, String deployPath ) throws Exception
        {
        try
        	{    
        	Connection conn = dbTools.getConnection();
            // The three-column primary key allows one row per scope flag, ACL and object. The two
            // indexes below serve lookups by ACL alone and by object alone.
            PreparedStatement pstmt = conn.prepareStatement( "create table ACLOBJECTTABLE "
            		+ "(ISSCOPE INT(1)     NOT NULL,ACLID BIGINT(16) "
            		+ "NOT NULL,OBJECTID BIGINT(16) NOT NULL,PRIMARY KEY "
            		+ "       (ISSCOPE,ACLID,OBJECTID)) type=innodb;");
            pstmt.execute();
            pstmt.close();
            pstmt=null;
            
            pstmt = conn.prepareStatement( "ALTER TABLE ACLOBJECTTABLE ADD INDEX AOT_ACLID_IDX (ACLID)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;
            
            pstmt = conn.prepareStatement( "ALTER TABLE ACLOBJECTTABLE ADD INDEX AOT_OBJECTID_IDX (OBJECTID)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;
            
            // Copies each existing object's ACL with ISSCOPE 0, so the new table starts with one
            // row per GLOBALOBJECT row.
            pstmt = conn.prepareStatement( "insert into ACLOBJECTTABLE (isscope,aclid,objectid) " +
            		"select 0,acl,id from GLOBALOBJECT");
            pstmt.execute();
            pstmt.close();
            pstmt=null;
            
            // The composite index on GLOBALOBJECT covers the ID and OWNER columns that the new
            // query below tests together.
            pstmt = conn.prepareStatement( "ALTER TABLE GLOBALOBJECT ADD INDEX GO_ID_OWNER_IDX (ID,OWNER)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;
            
            // change Roi properties
            String propertyFile =deployPath+"/roi.ear/lib/properties.jar/"+
            	"valdator/roi/properties/Roi.properties";

            FileTools fileTools = new FileTools();
            // The new query has seven placeholders, compared in order with go.OWNER, go.OWNER, the
            // revoke table's USERID, go.OWNER, au.USERID, au.ACLID and go.ID. Code that runs it
            // must bind all seven.
            fileTools.changePropertyEntry(
            	propertyFile, 
            	"valdator.roi.database.objectaccess.Select", 
            	"select count(*) from GLOBALOBJECT go " +
            		",ACLUSERTABLE au " +
            		", ACLOBJECTTABLE aot " +
            		"where (aot.ACLID=au.ACLID " +
            		"and aot.OBJECTID = go.ID " +
            		"and ((go.OWNER=? and au.USERID=0) or " +
            		"(go.OWNER != ? and au.USERID=999 " +
            		"and aot.ACLID not in (select ACLID from acluserrevoke where ACLID=aot.ACLID and USERID=?)) or " +
            		"(go.OWNER != ? and au.USERID=?)) " +
            		"and au.ACLID = ? and go.ID = ?)");
            
            System.err.println("UpdateRoyiVersion_4_2_8 successfull");    
        	}	
        catch (Exception e)
	        {
	    	System.err.println("UpdateRoyiVersion_4_2_8 error : \n");
	    	e.printStackTrace(System.err);
	    	throw e;
	        }
        }
    }
