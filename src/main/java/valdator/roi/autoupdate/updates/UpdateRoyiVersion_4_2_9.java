/*
 * Adds role support in two stages. It first rewrites two access-check queries in Roi.properties
 * and inserts a role delimiter entry. It then alters the directory tables and registers the new
 * columns in the metadata tables. Each new column is added, filled for every existing row, and
 * described by a DATABASEOBJECT row plus an ATTRIBUTEOBJECT row that share a fixed id: 1360, 1376
 * or 1377. Any exception is printed with its stack trace and rethrown.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.FileTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateRoyiVersion_4_2_9 implements UpdateModuleInterface 
    {
    public void runUpdate (DatabaseTools dbTools, String deployPath ) throws Exception
        {
        try
        	{    
        	Connection conn = dbTools.getConnection();
            
            // change Roi properties
            String propertyFile =deployPath+"/roi.ear/lib/properties.jar/"+
            	"valdator/roi/properties/Roi.properties";
            FileTools fileTools = new FileTools();

            // add new Roles 
            fileTools.changePropertyEntry(
            	propertyFile, 
            	"valdator.roi.database.objectaccess.Select", 
            	"select count(*) from GLOBALOBJECT go " +
            		", ACLUSERTABLE au " +
            		", ACLOBJECTTABLE aot " +
            		"where (aot.ACLID=au.ACLID " +
            		"and aot.OBJECTID = go.ID " +
            		"and ((go.OWNER=? and au.USERID=0) or " +
            		"(go.OWNER != ? and au.USERID=999 " +
            		"and aot.ACLID not in (select ACLID from acluserrevoke where ACLID=aot.ACLID and (USERID=? OR USERID=?))) or " +
            		"(go.OWNER != ? and (au.USERID=? OR au.USERID=?))) " +
            		"and au.ACLID = ? and go.ID = ?)");
            

            // The path is rebuilt to the same file, so both entry changes and the insert below
            // target one Roi.properties.
            propertyFile =deployPath+"/roi.ear/lib/properties.jar/"+
            "valdator/roi/properties/Roi.properties";
            // Selects ACL ids granted to USERID 999 unless revoked for either bound id, plus ids
            // granted directly to either id. It has four placeholders, and the grouping lists each
            // ACLID once.
            fileTools.changePropertyEntry(
            	propertyFile, 
            	"valdator.roi.database.objectaccess.SelectAclId", 
            	"select ACLID from ACLUSERTABLE au " +
            		"where (au.USERID=999 " +
            		"and au.ACLID not in (select ACLID from ACLUSERREVOKE where ACLID=au.ACLID and (USERID = ? or USERID=?))) " +
            		"or USERID=? or USERID=? group by ACLID");
            

            propertyFile = deployPath+"/roi.ear/lib/properties.jar/"+
        		"valdator/roi/properties/Roi.properties";
            // The entry text ends in a newline and carries its own comment header.
            fileTools.insertPropertyEntry(
            	propertyFile, 
            	"#\n" +
            	"# delimiter for login with Role\n" +
            	"#\n" +
            	"valdator.roi.system.RoleDelimiter=@\n");

            // The column is added first, and the update right after sets it to 0 on every existing
            // row, so no row keeps a NULL flag.
            PreparedStatement pstmt = conn.prepareStatement( 
            	"alter table DIRECTORYOBJECT add (ISROLE INT (1))");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            pstmt = conn.prepareStatement( 
        		"update DIRECTORYOBJECT set ISROLE=0");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            // Id 1360 is reused for the ATTRIBUTEOBJECT row below, and that row's
            // DATABASEOBJECTNAME 'ISROLE' matches the column just added.
            pstmt = conn.prepareStatement( 
        		"insert into DATABASEOBJECT (ID,CLASSID,NAME,ACTIVE) values " +
        		"(1360,10,'ISROLE'                  ,1)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            pstmt = conn.prepareStatement( 
        		"insert into ATTRIBUTEOBJECT(ID,DESCRIPTION,CLASS,DATATYPE," +
        		"DATALENGTH,DATASCALE,ISUNIQUE ,REQUIRED,INDEXED,SETABLE," +
        		"UPDATEABLE,DATABASEOBJECTNAME,CLASSDOMAIN,VALUEDOMAIN," +
        		"VALUEDEFAULT,VALUEDOMAINVALIDATED) values " +
        		"(1360,'IsRole',16,'BOOLEAN',0,0,0,1,0,1,1,'ISROLE',0,0,0,0)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            // Both user columns are added before their metadata rows and before the updates at the
            // end fill them.
            pstmt = conn.prepareStatement( 
            	"alter table DIRECTORYUSEROBJECT add (DEFAULTROLE BIGINT (16))");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            pstmt = conn.prepareStatement( 
            	"alter table DIRECTORYUSEROBJECT add (ASSOCIATEDROLES BIGINT (16))");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            pstmt = conn.prepareStatement( 
        		"insert into DATABASEOBJECT (ID,CLASSID,NAME,ACTIVE) values " +
        		"(1376,10,'DEFAULTROLE',1)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            // Same pairing as for ISROLE, here with id 1376 and the column name DEFAULTROLE. The
            // pair with 1377 below does the same for ASSOCIATEDROLES.
            pstmt = conn.prepareStatement( 
        		"insert into ATTRIBUTEOBJECT(ID,DESCRIPTION,CLASS,DATATYPE," +
        		"DATALENGTH,DATASCALE,ISUNIQUE,REQUIRED,INDEXED,SETABLE," +
        		"UPDATEABLE,DATABASEOBJECTNAME,CLASSDOMAIN,VALUEDOMAIN," +
        		"VALUEDEFAULT,VALUEDOMAINVALIDATED) values " +
        		"(1376,'DefaultRole',17,'DIRECTORYOBJECT',0,0,0,1,0,1,1," +
        		"'DEFAULTROLE',0,0,0,0)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            pstmt = conn.prepareStatement( 
        		"insert into DATABASEOBJECT (ID,CLASSID,NAME,ACTIVE) values " +
        		"(1377,10,'ASSOCIATEDROLES',1)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            pstmt = conn.prepareStatement( 
        		"insert into ATTRIBUTEOBJECT(ID,DESCRIPTION,CLASS,DATATYPE," +
        		"DATALENGTH,DATASCALE,ISUNIQUE,REQUIRED,INDEXED,SETABLE," +
        		"UPDATEABLE,DATABASEOBJECTNAME,CLASSDOMAIN,VALUEDOMAIN," +
        		"VALUEDEFAULT,VALUEDOMAINVALIDATED) values " +
        		"(1377,'AssociatedRoles',17,'DIRECTORYOBJECT',0,0,0,1,0,1,1," +
        		"'ASSOCIATEDROLES',0,0,0,0)");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            // Each existing user gets its own ID as default role and 0 in ASSOCIATEDROLES, so both
            // new columns hold a value on every row.
            pstmt = conn.prepareStatement( 
        		"update DIRECTORYUSEROBJECT set DEFAULTROLE=ID");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            pstmt = conn.prepareStatement( 
        		"update DIRECTORYUSEROBJECT set ASSOCIATEDROLES=0");
            pstmt.execute();
            pstmt.close();
            pstmt=null;

            
            System.err.println("UpdateRoyiVersion_4_2_9 successfull");    
        	}	
        catch (Exception e)
	        {
	    	System.err.println("UpdateRoyiVersion_4_2_9 error : \n");
	    	e.printStackTrace(System.err);
	    	throw e;
	        }
        }
    }
