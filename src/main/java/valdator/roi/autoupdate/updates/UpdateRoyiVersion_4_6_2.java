/*
 * Registers two attributes, CREATOR and CREATEDATE, in the metadata tables DATABASEOBJECT and
 * ATTRIBUTEOBJECT using fixed ids 900 and 901. It then adds the matching BIGINT columns to
 * internalobject, with defaults 11000 and 0, so existing rows get those values. The database type
 * is read from the NGFSDB table and picks one of four ALTER TABLE dialects. Any exception is
 * printed and rethrown.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Eigener Updatemechanismus
 * Legt die Attribute CREATOR und CREATEDATE an.
 */
public class UpdateRoyiVersion_4_6_2 implements UpdateModuleInterface {
	
	/**
	 * Konstruktor
	 */
	public UpdateRoyiVersion_4_6_2() {
	}
	
	/**
	 * Hier kommen die Kommandos die ausgefuehrt weren sollen
	 */
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {

		try {
			Connection conn = dbTools.getConnection();
			PreparedStatement pStmt;

			// In each ATTRIBUTEOBJECT row below, the ID and DATABASEOBJECTNAME repeat the ID and
			// NAME used here.
			pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID," +
																	 "CLASSID," +
																	 "NAME," +
																	 "ACTIVE) values (900,10,'CREATOR',1)");
			pStmt.execute();
			pStmt.close();
			pStmt = null;

			pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID," +
																	 "CLASSID," +
																	 "NAME," +
																	 "ACTIVE) values (901,10,'CREATEDATE',1)");
			pStmt.execute();
			pStmt.close();
			pStmt = null;

			// DATATYPE is GLOBALOBJECT for the creator and DATE for the create date (next insert);
			// both rows are REQUIRED=1 in the column order listed.
			pStmt = conn.prepareStatement("insert into ATTRIBUTEOBJECT(ID," +
																							 "DESCRIPTION," +
																							 "CLASS," +
																							 "DATATYPE," +
																							 "DATALENGTH," +
																							 "DATASCALE," +
																							 "ISUNIQUE ," +
																							 "REQUIRED," +
																							 "INDEXED," +
																							 "SETABLE," +
																							 "UPDATEABLE," +
																							 "DATABASEOBJECTNAME," +
																							 "CLASSDOMAIN," +
																							 "VALUEDOMAIN," +
																							 "VALUEDEFAULT," +
																							 "VALUEDOMAINVALIDATED) values (900,'Creator',4,'GLOBALOBJECT',0,0,0,1,0,1,1,'CREATOR',0,0,0,0)");
			pStmt.execute();
			pStmt.close();
			pStmt = null;

			pStmt = conn.prepareStatement("insert into ATTRIBUTEOBJECT(ID," +
																							 "DESCRIPTION," +
																							 "CLASS," +
																							 "DATATYPE," +
																							 "DATALENGTH," +
																							 "DATASCALE," +
																							 "ISUNIQUE ," +
																							 "REQUIRED," +
																							 "INDEXED," +
																							 "SETABLE," +
																							 "UPDATEABLE," +
																							 "DATABASEOBJECTNAME," +
																							 "CLASSDOMAIN," +
																							 "VALUEDOMAIN," +
																							 "VALUEDEFAULT," +
																							 "VALUEDOMAINVALIDATED) values (901,'Createdate',4,'DATE',0,0,0,1,0,1,1,'CREATEDATE',0,0,0,0)");
			pStmt.execute();
			pStmt.close();
			pStmt = null;
			
			// A separate statement variable (pstmt, lower case) is used for the query.
			PreparedStatement pstmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
			ResultSet rSet = pstmt.executeQuery();
			// The result of next() is not checked; only the first row is read, and with an empty
			// NGFSDB the getString call has no current row, which the JDBC driver reports as an
			// SQLException.
			rSet.next();
			String dbName = rSet.getString(1);
			rSet.close();
	    rSet = null;
			pstmt.close();
			pstmt = null;
			
			// The comparison is case-sensitive and a NULL name would throw a NullPointerException.
			// For example, "MySQL" falls through to the unknown-type exception, after the four
			// metadata inserts above have already executed.
			if (dbName.equals("mysql")) {
				// MySQL form: parenthesised ADD with a BIGINT display width of 16.
				pStmt = conn.prepareStatement(
				"alter table internalobject add (CREATOR BIGINT(16) DEFAULT 11000)");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
				
				pStmt = conn.prepareStatement(
				"alter table internalobject add (CREATEDATE BIGINT(16) DEFAULT 0)");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
			}
			else if (dbName.equals("postgresql")) {
				pStmt = conn.prepareStatement(
				"alter table internalobject add column CREATOR BIGINT DEFAULT 11000");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
				
				pStmt = conn.prepareStatement(
				"alter table internalobject add column CREATEDATE BIGINT DEFAULT 0");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
			}
			else if (dbName.equals("mssql")) {
				// The mssql and sybase branches issue identical statements.
				pStmt = conn.prepareStatement(
				"alter table internalobject add CREATOR BIGINT DEFAULT 11000");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
				
				pStmt = conn.prepareStatement(
				"alter table internalobject add CREATEDATE BIGINT DEFAULT 0");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
			}
			else if (dbName.equals("sybase")) {
				pStmt = conn.prepareStatement(
				"alter table internalobject add CREATOR BIGINT DEFAULT 11000");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
				
				pStmt = conn.prepareStatement(
				"alter table internalobject add CREATEDATE BIGINT DEFAULT 0");
				pStmt.execute();
				pStmt.close();
				pStmt = null;
			}
			else {
				throw new Exception("Unknown database type: " + dbName);
			}
			System.err.println("UpdateRoyiVersion_4_6_2 successfull");
			
		} catch(Exception e) {
			System.err.println("UpdateRoyiVersion_4_6_2 error : \n");
			e.printStackTrace(System.err);
			throw e;
			
		}
	}
}
