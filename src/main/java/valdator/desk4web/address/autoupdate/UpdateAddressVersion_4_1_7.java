/*
 * Adds two string columns, ADDITIONALNAME1 and ADDITIONALNAME2, to the D4wAddress table and
 * registers each as an attribute of the D4WADDRESS class. The database kind is read once from
 * NGFSDB and selects the ALTER TABLE dialect. Each column is followed by a DATABASEOBJECT row of
 * the ATTRIBUTEOBJECT class and an ATTRIBUTEOBJECT row, both keyed by one new sequence id. The
 * first column is fully done, DDL and metadata, before the second starts.
 */
package valdator.desk4web.address.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateAddressVersion_4_1_7 implements UpdateModuleInterface
{
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
		Connection conn = dbTools.getConnection();
        
        // Only the first row of NGFSDB is read; if there is none, getString fails because the
        // cursor is not on a row.
        PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
        ResultSet rSet = pStmt.executeQuery();
        rSet.next();
        String dbName = rSet.getString(1);
        rSet.close();
        rSet = null;
        pStmt.close();
        pStmt = null;

        // Only these four names are accepted, compared exactly and case-sensitively, so any other
        // value throws before any column is added.
        if(dbName.equals("postgresql")){
        	pStmt = conn.prepareStatement("alter table D4wAddress add COLUMN ADDITIONALNAME1 VARCHAR (255)");
        }else if(dbName.equals("mssql")){
        	// The mssql form uses NVARCHAR, the mysql form adds BINARY, and the sybase form spells
        	// out NULL.
        	pStmt = conn.prepareStatement("alter table D4wAddress add ADDITIONALNAME1 NVARCHAR (255)");
        }else if(dbName.equals("mysql")){
        	pStmt = conn.prepareStatement("alter table D4wAddress add COLUMN ADDITIONALNAME1 VARCHAR (255) BINARY");
        }else  if(dbName.equals("sybase")){
        	pStmt = conn.prepareStatement("alter table D4wAddress add ADDITIONALNAME1 VARCHAR (255) NULL");
        }else {
        	throw new Exception("Unknown database type: " + dbName);
        }

        pStmt.execute();
        pStmt.close();
        pStmt = null;

        // The DATABASEOBJECT row is filed under the ATTRIBUTEOBJECT class, and its NAME matches
        // the new column.
        long classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
        long newId = dbTools.getSequenceId();
        pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
        pStmt.setLong(1, newId);
        pStmt.setLong(2, classId);
        pStmt.setString(3, "ADDITIONALNAME1");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        long classIdAddressData = dbTools.getClassIdFromClassName("D4WADDRESS");
        // Values map in column order: DATATYPE STRING, DATALENGTH 255, DATASCALE 0, ISUNIQUE 0,
        // REQUIRED 1, INDEXED 0, SETABLE 1, UPDATEABLE 1, DATABASEOBJECTNAME ADDITIONALNAME1, and
        // the four domain and default fields 0. ID equals the DATABASEOBJECT row's id, and CLASS
        // is the D4WADDRESS class id.
        pStmt = conn.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, " +
        							  "DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, " +
								      "DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) " +
								      "values (?, 'AdditionalName1', ?, 'STRING', 255, 0, 0, 1, 0, 1, 1, 'ADDITIONALNAME1', 0, 0, 0, 0)");

        pStmt.setLong(1, newId);
        pStmt.setLong(2, classIdAddressData);

        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        // dbName is unchanged, so this picks the same dialect as for the first column, and the
        // unknown-name throw cannot newly trigger here.
        if(dbName.equals("postgresql")){
        	pStmt = conn.prepareStatement("alter table D4wAddress add COLUMN ADDITIONALNAME2 VARCHAR (255)");
        }else if(dbName.equals("mssql")){
        	pStmt = conn.prepareStatement("alter table D4wAddress add ADDITIONALNAME2 NVARCHAR (255)");
        }else if(dbName.equals("mysql")){
        	pStmt = conn.prepareStatement("alter table D4wAddress add COLUMN ADDITIONALNAME2 VARCHAR (255) BINARY");
        }else  if(dbName.equals("sybase")){
        	pStmt = conn.prepareStatement("alter table D4wAddress add ADDITIONALNAME2 VARCHAR (255) NULL");
        }else {
        	throw new Exception("Unknown database type: " + dbName);
        }

        pStmt.execute();
        pStmt.close();
        pStmt = null;

        // Both class lookups are repeated, and a new sequence id is taken for the second
        // attribute's pair of rows.
        classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
        newId = dbTools.getSequenceId();
        pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
        pStmt.setLong(1, newId);
        pStmt.setLong(2, classId);
        pStmt.setString(3, "ADDITIONALNAME2");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        classIdAddressData = dbTools.getClassIdFromClassName("D4WADDRESS");
        pStmt = conn.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, " +
        							  "DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, " +
								      "DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) " +
								      "values (?, 'AdditionalName2', ?, 'STRING', 255, 0, 0, 1, 0, 1, 1, 'ADDITIONALNAME2', 0, 0, 0, 0)");

        pStmt.setLong(1, newId);
        pStmt.setLong(2, classIdAddressData);

        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        System.err.println("UpdateAddressVersion_4_1_7 successfull");
        
    }
}
