/*
 * Registers ChangeHistoryRelationObject in the meta tables and creates its table: a CLASSOBJECT
 * row with ID 31, a DATABASEOBJECT row with ID 31 that names the table, then the
 * CHANGEHISTORYRELATIONOBJECT table itself with an ID primary key. Each statement is prepared,
 * executed and closed in turn on the connection from dbTools. Nothing is caught, so an SQL error
 * stops the sequence and reaches the caller; whether earlier steps persist depends on the
 * connection's auto-commit setting.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *   Erzeugt die ChangeHistory Tabellen
 */
public class UpdateRoyiVersion_4_5_2 implements UpdateModuleInterface {
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {

        final Connection conn = dbTools.getConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
                
        
        // DATABASEOBJECTNAME and UNIQUENAME both hold CHANGEHISTORYRELATIONOBJECT, the table
        // created below; the empty strings leave the JNDI home and selector fields blank.
        pStmt = conn.prepareStatement("insert into CLASSOBJECT (ID,SUPERCLASS,DESCRIPTION,EJBHOMECLASS,CLIENTBEANCLASS,JNDINAMEENTITYHOME,JNDINAMEHOME,JNDINAMEEJB,SELECTORCLASSPATH,DATABASEOBJECTNAME,CLASSACL,ABSTRACT,FINAL,PARTITIONED,UNIQUENAME,CALLBACKCLASSPATH) values (31,5,'ChangeHistoryRelationObject','valdator.roi.ejb.interfaces.home.ChangeHistoryRelationObjectHome','valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean','','','ChangeHistoryRelationObject','','CHANGEHISTORYRELATIONOBJECT',0,0,0,0,'CHANGEHISTORYRELATIONOBJECT','valdator.roi.ejb.callback.CustomChangeHistoryRelationObjectCallBack')");
        pStmt.execute();
        pStmt.close();
		pStmt = null;        
        
        
        // Database Object fuer Changelog
        pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID,CLASSID,NAME,ACTIVE) values (31,9,'CHANGEHISTORYRELATIONOBJECT' ,1)");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        // Tabelle fuer ChangeLog anlegen
        pStmt = conn.prepareStatement("CREATE TABLE CHANGEHISTORYRELATIONOBJECT (ID BIGINT (16) NOT NULL)type=innodb");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        // The primary key is added in a separate statement after the table exists.
        pStmt = conn.prepareStatement("alter table CHANGEHISTORYRELATIONOBJECT add primary key (id)");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
                
        System.err.println("UpdateRoyiVersion_4_5_2 successfull");
	}
}
