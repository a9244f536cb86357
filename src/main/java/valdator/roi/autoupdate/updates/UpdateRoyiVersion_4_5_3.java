/*
 * Registers FolderDeleteRelationObject and its DeleteId attribute in the meta tables and then
 * creates the backing table. Two DATABASEOBJECT rows come first: 1740 for the DELETEID column and
 * 32 for the FOLDERDELETERELATIONOBJECT table. They are followed by the CLASSOBJECT row 32 and the
 * ATTRIBUTEOBJECT row 1740, which ties the attribute to class 32. The table is created last and
 * gets its primary key. Every statement is executed and closed in order, with nothing caught.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *   Erzeugt die FolderDeleteRelationObject Tabellen
 */
public class UpdateRoyiVersion_4_5_3 implements UpdateModuleInterface {
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {

        final Connection conn = dbTools.getConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        
        // ID 1740 here matches the ATTRIBUTEOBJECT ID inserted below, and the NAME DELETEID
        // matches the column in the new table.
        pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID,CLASSID,NAME,ACTIVE) values (1740,10,'DELETEID',1)");
        pStmt.execute();
        pStmt.close();
        pStmt = null;           
        
        // ID 32 is reused for the class row below, and NAME is the table created at the end.
        pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID,CLASSID,NAME,ACTIVE) values (32,9,'FOLDERDELETERELATIONOBJECT',1)");
        pStmt.execute();
        pStmt.close();
        pStmt = null;           
        
        // The class row uses ID 32 and SUPERCLASS 5, the same SUPERCLASS as the
        // ChangeHistoryRelationObject class; DATABASEOBJECTNAME points at the
        // FOLDERDELETERELATIONOBJECT table.
        pStmt = conn.prepareStatement("insert into CLASSOBJECT " +
        		"(ID," +
        		"SUPERCLASS," +
        		"DESCRIPTION," +
        		"EJBHOMECLASS," +
        		"CLIENTBEANCLASS," +
        		"JNDINAMEENTITYHOME," +
        		"JNDINAMEHOME," +
        		"JNDINAMEEJB," +
        		"SELECTORCLASSPATH," +
        		"DATABASEOBJECTNAME," +
        		"CLASSACL," +
        		"ABSTRACT," +
        		"FINAL," +
        		"PARTITIONED," +
        		"UNIQUENAME," +
        		"CALLBACKCLASSPATH) " +
        		"values(32,5,'FolderDeleteRelationObject'," +
        		"'valdator.roi.ejb.interfaces.home.FolderDeleteRelationObjectHome'," +
        		"'valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean','','','FolderDeleteRelationObject','','FOLDERDELETERELATIONOBJECT' ," +
        		"0,0,0,0,'FOLDERDELETERELATIONOBJECT' ,'valdator.roi.ejb.callback.CustomFolderDeleteRelationObjectCallBack')");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        // CLASS 32 attaches the attribute to the class inserted above; DATATYPE LONG lines up with
        // the BIGINT DELETEID column, REQUIRED is 1, and DATABASEOBJECTNAME names that column.
        pStmt = conn.prepareStatement("insert into ATTRIBUTEOBJECT(ID,DESCRIPTION,CLASS,DATATYPE,DATALENGTH,DATASCALE,ISUNIQUE ,REQUIRED,INDEXED,SETABLE,UPDATEABLE,DATABASEOBJECTNAME,CLASSDOMAIN,VALUEDOMAIN,VALUEDEFAULT,VALUEDOMAINVALIDATED)" +
        		" values (1740,'DeleteId',32,'LONG',0,0,0,1,0,1,1,'DELETEID',0,0,0,0)");
        pStmt.execute();
        pStmt.close();
        pStmt = null;        
        
        
        
        // Tabelle fuer FolderDeleteRelationObject anlegen
        pStmt = conn.prepareStatement("CREATE TABLE FOLDERDELETERELATIONOBJECT " +
        		"(ID     BIGINT (16) " +
        		"NOT NULL," +
        		"DELETEID           BIGINT (16))type=innodb;");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        // The primary key on id is added after the create, as in the ChangeHistory table.
        pStmt = conn.prepareStatement("alter table FOLDERDELETERELATIONOBJECT add primary key (id)");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
                
        System.err.println("UpdateRoyiVersion_4_5_3 successfull");
	}
}
