/*
 * Adds a new class as a subclass of the class found under the name RELATIONOBJECT, then creates
 * the table that stores it. One id taken from the sequence becomes the id of both the CLASSOBJECT
 * row and the DATABASEOBJECT row, so the two rows refer to the same entry. The four statements run
 * in this order on the connection from dbTools, and each is closed before the next is prepared. A
 * failure throws out of runUpdate and leaves the earlier steps in place.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_3_2 implements UpdateModuleInterface{

    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception{

		Connection conn = dbTools.getConnection();
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		// The id found here becomes the SUPERCLASS value of the new CLASSOBJECT row.
		long classIdRelationObject = dbTools.getClassIdFromClassName("RELATIONOBJECT");
        // Fresh id shared by both inserts below, so it must be taken once and reused.
        long classIdFirstRel = dbTools.getSequenceId();

        
		pStmt = conn.prepareStatement(
"insert into CLASSOBJECT (ID,SUPERCLASS,ABSTRACT,CALLBACKCLASSPATH,SELECTORCLASSPATH,DESCRIPTION,CLIENTBEANCLASS,PARTITIONED,UNIQUENAME,CLASSACL,EJBHOMECLASS,DATABASEOBJECTNAME,FINAL,JNDINAMEENTITYHOME,JNDINAMEEJB,JNDINAMEHOME)"
+" values ("
+classIdFirstRel+","
+classIdRelationObject+","
+"0,"
+"'valdator.roi.ejb.callback.CustomFirstAssociatedRelationObjectCallBack',"
+"null,"
+"'FirstAssociatedRelationObject',"
+"'valdator.roi.ejb.client.beans.FirstAssociatedRelationObjectClientBean',"
+"0,'FIRSTASSOCIATEDRELATIONOBJECT',0,"
+"'valdator.roi.ejb.interfaces.home.FirstAssociatedRelationObjectHome',"
+"'FIRSTASSOCIATEDRELATIONOBJECT',0,null,'FirstAssociatedRelationObject',null)");

		pStmt.execute();
		pStmt.close();
		pStmt = null;

        
		pStmt = conn.prepareStatement(
"insert into DATABASEOBJECT (ID,CLASSID,ACTIVE,NAME) values ("
+classIdFirstRel
+",9,1,'FirstAssociatedRelationObject')");

		pStmt.execute();
		pStmt.close();
		pStmt = null;

        
		// The table has only an ID column; its primary key is added by the separate statement that
		// follows.
		pStmt = conn.prepareStatement("CREATE TABLE FIRSTASSOCIATEDRELATIONOBJECT ("
+"ID" + " BIGINT (16) NOT NULL"
+") Type=InnoDB");

		pStmt.execute();
		pStmt.close();
		pStmt = null;

        
		pStmt = conn.prepareStatement("alter table FIRSTASSOCIATEDRELATIONOBJECT add primary key (id)");

		pStmt.execute();
		pStmt.close();
		pStmt = null;

        System.err.println("UpdateRoyiVersion_4_3_2 successfull");
    }
}
