/*
 * Adds FILTERFLAG and FILTERDATE columns to RelationObject, registers each in the metadata tables,
 * fills them from the objects the relations point to, and indexes each together with LEFTOBJECT.
 * The database type read from NGFSDB selects the SQL spelling for each step, and an unknown type
 * throws. The order matters: a column must exist before it is registered and filled, each index is
 * built after its fill, and RFC822DATE in MailObject is repaired before FILTERDATE is copied from
 * it. Progress goes to standard output, the final success line to standard error.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_6_9 implements UpdateModuleInterface {

	@Override
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {

		final Connection conn = dbTools.getConnection();

		// find database type
		PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rSet = pStmt.executeQuery();
		rSet.next();
		final String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;
		// These locals are reused for both columns; each pair of metadata rows gets a fresh id
		// from dbTools.getSequenceId().
		long classId;
		long classIdRelation;
		long newId;

		// add new column to table RelationObject
		System.out.println("Adding column FILTERFLAG to RelationObject...");
		if (dbName.equals("postgresql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add COLUMN FILTERFLAG INTEGER DEFAULT 0");
		} else if (dbName.equals("mssql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add FILTERFLAG INT DEFAULT 0");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add COLUMN FILTERFLAG INT (1) DEFAULT 0");
		} else if (dbName.equals("sybase")) {
			pStmt = conn.prepareStatement("alter table RelationObject add FILTERFLAG INTEGER DEFAULT 0");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// get class id for newid for ATTRIBUTEOBJECT
		classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		// newId links this DATABASEOBJECT row with the ATTRIBUTEOBJECT row inserted next, which
		// names RELATIONOBJECT as its class.
		newId = dbTools.getSequenceId();
		// add entry to database object table in GUI
		pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "FILTERFLAG");
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// get class id for RelationObject
		classIdRelation = dbTools.getClassIdFromClassName("RELATIONOBJECT");
		// add entry to attribute object table in GUI
		pStmt = conn
				.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'FilterFlag', ?, 'BOOLEAN', 0, 0, 0, 0, 0, 1, 1, 'FILTERFLAG', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdRelation);
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished adding column FILTERFLAG");

		System.out.println("Fill new column FILTERFLAG with data from GlobalObject...");
		// PostgreSQL, SQL Server and Sybase share the UPDATE ... FROM form while MySQL uses its
		// multi-table UPDATE; each relation takes the isfolder value of its right-hand object, and
		// relations whose RIGHTOBJECT has no globalobject row are left unchanged.
		if (dbName.equals("postgresql") || dbName.equals("mssql") || dbName.equals("sybase")) {
			// pgsql has join
			pStmt = conn.prepareStatement(
					"update relationobject set FILTERFLAG = globalobject.isfolder from globalobject where relationobject.RIGHTOBJECT = globalobject.id");
		} else if (dbName.equals("mysql")) {
			// mysql update join
			pStmt = conn.prepareStatement(
					"update relationobject, globalobject set relationobject.FILTERFLAG = globalobject.isfolder where relationobject.RIGHTOBJECT = globalobject.id");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished filling column FILTERFLAG");

		System.out.println("Adding index RO_FILTERFLAG_IDX...");
		// Built only after the fill; the index leads with LEFTOBJECT, so it serves queries that
		// give LEFTOBJECT, optionally together with FILTERFLAG.
		pStmt = conn.prepareStatement(
				"CREATE INDEX RO_FILTERFLAG_IDX on RelationObject (LEFTOBJECT,FILTERFLAG)");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished adding index RO_FILTERFLAG_IDX");

		// add new column to table RelationObject
		System.out.println("Adding column FILTERDATE to RelationObject...");
		if (dbName.equals("postgresql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add COLUMN FILTERDATE BIGINT DEFAULT 0");
		} else if (dbName.equals("mssql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add FILTERDATE BIGINT DEFAULT 0");
		} else if (dbName.equals("mysql")) {
			// FILTERDATE is a BIGINT in every dialect; it receives createdate and RFC822DATE
			// values further down.
			pStmt = conn.prepareStatement("alter table RelationObject add COLUMN FILTERDATE BIGINT (16) DEFAULT 0");
		} else if (dbName.equals("sybase")) {
			pStmt = conn.prepareStatement("alter table RelationObject add FILTERDATE BIGINT DEFAULT 0");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// get class id for newid for ATTRIBUTEOBJECT
		classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		newId = dbTools.getSequenceId();
		// add entry to database object table in GUI
		pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "FILTERDATE");
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		// get class id for RelationObject
		classIdRelation = dbTools.getClassIdFromClassName("RELATIONOBJECT");
		// add entry to attribute object table in GUI
		pStmt = conn
				.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'FilterDate', ?, 'DATE', 0, 0, 0, 1, 0, 1, 1, 'FILTERDATE', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdRelation);
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished adding column FILTERDATE");

		System.out.println("Fill new column FILTERDATE with data from GlobalObject...");
		// First pass: every relation whose right object exists in globalobject gets that object's
		// createdate; relations to mails are overwritten two steps later.
		if (dbName.equals("postgresql") || dbName.equals("mssql") || dbName.equals("sybase")) {
			// pgsql has join
			pStmt = conn.prepareStatement(
					"update relationobject set FILTERDATE = globalobject.createdate from globalobject where relationobject.RIGHTOBJECT = globalobject.id");
		} else if (dbName.equals("mysql")) {
			// mysql update join
			pStmt = conn.prepareStatement(
					"update relationobject, globalobject set relationobject.FILTERDATE = globalobject.createdate where relationobject.RIGHTOBJECT = globalobject.id");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished filling column FILTERDATE");

		System.out.println("Correct empty column RFC822DATE in MailObject...");
		// Repairs only mails whose RFC822DATE is 0 or null by copying createdate, so the next step
		// cannot carry 0 or null into FILTERDATE; e.g. a mail with RFC822DATE 0 and createdate
		// 1000 ends with 1000, and so does FILTERDATE of relations pointing at it.
		if (dbName.equals("postgresql") || dbName.equals("mssql") || dbName.equals("sybase")) {
			// pgsql has join
			pStmt = conn.prepareStatement("update mailobject set RFC822DATE = globalobject.createdate "
					+ "from globalobject where mailobject.id = globalobject.id "
					+ "and (mailobject.RFC822DATE = 0 or mailobject.RFC822DATE is null)");
		} else if (dbName.equals("mysql")) {
			// mysql update join
			pStmt = conn.prepareStatement("update mailobject, globalobject " + "set mailobject.RFC822DATE = globalobject.createdate "
					+ "where mailobject.id = globalobject.id " + "and (mailobject.RFC822DATE = 0 or mailobject.RFC822DATE is null)");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished filling column RFC822DATE");

		System.out.println("Fill new column FILTERDATE with data from MailObject...");
		// Second pass: relations whose right object is a mail take its RFC822DATE in place of the
		// createdate set earlier, which is why this must follow the repair above.
		if (dbName.equals("postgresql") || dbName.equals("mssql") || dbName.equals("sybase")) {
			// pgsql has join
			pStmt = conn.prepareStatement(
					"update relationobject set FILTERDATE = mailobject.RFC822DATE from mailobject where relationobject.RIGHTOBJECT = mailobject.id");
		} else if (dbName.equals("mysql")) {
			// mysql update join
			pStmt = conn.prepareStatement(
					"update relationobject, mailobject set relationobject.FILTERDATE = mailobject.RFC822DATE where relationobject.RIGHTOBJECT = mailobject.id");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished filling column FILTERDATE");

		System.out.println("Adding index RO_FILTERDATE_IDX...");
		// Created last, after both passes have written FILTERDATE.
		pStmt = conn.prepareStatement(
				"CREATE INDEX RO_FILTERDATE_IDX on RelationObject (LEFTOBJECT,FILTERDATE)");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished adding index RO_FILTERDATE_IDX");

		System.err.println("UpdateRoyiVersion_4_6_9 successfull");
	}

}
