/*
 * Creates three index tables, totextindex1, totextindex2 and topathindex, each with an
 * auto-numbered SORTID primary key and a unique ID column, using the DDL of the database type read
 * from NGFSDB. runUpdate picks one private helper per dialect and calls it once per table; any
 * other type throws before a table is created. Afterwards it inserts a row with id 9999 into
 * topathindex, but only when a given installation XML exists under the deploy path.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_6_7 implements UpdateModuleInterface {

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

		// create tables
		if (dbName.equals("postgresql")) {
			createPSQL(conn, "totextindex1", 171);
			createPSQL(conn, "totextindex2", 172);
			createPSQL(conn, "topathindex", 173);
		} else if (dbName.equals("mssql")) {
			createMSSQL(conn, "totextindex1");
			createMSSQL(conn, "totextindex2");
			createMSSQL(conn, "topathindex");
		} else if (dbName.equals("mysql")) {
			createMySQL(conn, "totextindex1");
			createMySQL(conn, "totextindex2");
			createMySQL(conn, "topathindex");
		} else if (dbName.equals("sybase")) {
			createSybase(conn, "totextindex1");
			createSybase(conn, "totextindex2");
			createSybase(conn, "topathindex");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}

		// insert test line for NGFS
		File f = new File(deployPath + "/roi.ear/autoupdate/parsexmls/installation/004_UpdateUsers.xml");
		// The insert must follow table creation above; SORTID is filled from the column default,
		// which on PostgreSQL yields 174 here because createPSQL set the sequence to 173.
		if (f.exists()) {
			pStmt = conn.prepareStatement("insert into topathindex (id) values (9999);");
			pStmt.execute();
			pStmt.close();
			pStmt = null;
		}

		System.err.println("UpdateRoyiVersion_4_6_7 successfull");
	}

	/**
	 * Creates the table for PostgreSQL.
	 */
	private void createPSQL(final Connection conn, final String tableName, final int number) throws Exception {
		// The steps must run in this order: the sequence has to exist before it is owned by
		// sortid, set, and used as the column default, and the constraints come last.
		PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE " + tableName + " ( sortid integer NOT NULL, id bigint DEFAULT 0 NOT NULL );");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("CREATE SEQUENCE " + tableName + "_sortid_seq INCREMENT BY 1 NO MAXVALUE NO MINVALUE CACHE 1;");
		pStmt.execute();
		pStmt.close();
		// OWNED BY ties the sequence to the column, so dropping the column or table drops the
		// sequence as well.
		pStmt = conn.prepareStatement("ALTER SEQUENCE " + tableName + "_sortid_seq OWNED BY " + tableName + ".sortid;");
		pStmt.execute();
		pStmt.close();
		// With true the value counts as already used, so the first nextval returns number + 1; for
		// totextindex1, set to 171, the first default sortid is 172.
		pStmt = conn.prepareStatement("SELECT pg_catalog.setval('" + tableName + "_sortid_seq', " + number + ", true);");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("ALTER TABLE " + tableName + " ALTER COLUMN sortid " + "SET DEFAULT nextval('" + tableName + "_sortid_seq'::regclass);");
		pStmt.execute();
		pStmt.close();
		// ONLY applies the constraint to this table alone, not to tables inheriting from it.
		pStmt = conn.prepareStatement("ALTER TABLE ONLY " + tableName + " ADD CONSTRAINT " + tableName + "_id_key UNIQUE (id);");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("ALTER TABLE ONLY " + tableName + " ADD CONSTRAINT " + tableName + "_pkey PRIMARY KEY (sortid);");
		pStmt.execute();
		pStmt.close();
	}

	/**
	 * Creates the table for Microsoft SQL Server.
	 */
	private void createMSSQL(final Connection conn, final String tableName) throws Exception {
		// IDENTITY(1,1) numbers SORTID from 1 in steps of 1; the unique index on ID is a second
		// statement, named e.g. topathindex_TOPATHINDEX_UNI.
		PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE [" + tableName + "] ([SORTID] INT IDENTITY(1,1)  ,[ID] BIGINT NOT NULL "
				+ " DEFAULT 0 ,CONSTRAINT " + "[" + tableName + "_PRIMARY]  PRIMARY KEY  CLUSTERED  ([SORTID]));");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("CREATE  UNIQUE  INDEX [" + tableName + "_" + tableName.toUpperCase() + "_UNI] ON [" + tableName + "] ([ID]);");
		pStmt.execute();
		pStmt.close();
	}

	/**
	 * Creates the table for MySQL.
	 */
	private void createMySQL(final Connection conn, final String tableName) throws Exception {
		// One statement holds auto_increment, the primary key and the unique key on ID; the key
		// name uses the upper-cased table name, e.g. TOTEXTINDEX1_UNI.
		PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE " + tableName + " (SORTID int(11) NOT NULL auto_increment, "
				+ "ID bigint(16) NOT NULL default 0, " + "PRIMARY KEY  (SORTID), UNIQUE KEY " + tableName.toUpperCase()
				+ "_UNI (ID)) Type=InnoDB DEFAULT CHARSET=latin1;");
		pStmt.execute();
		pStmt.close();
	}

	/**
	 * Creates the table for Sybase.
	 */
	private void createSybase(final Connection conn, final String tableName) throws Exception {
		// DEFAULT autoincrement fills SORTID; ID has no default here, unlike the other dialects
		// where it defaults to 0, and its uniqueness comes from the index created next.
		PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE \"" + tableName + "\" ( \"SORTID\" "
				+ "integer NOT NULL DEFAULT autoincrement, \"ID\" bigint NOT NULL, PRIMARY KEY (\"SORTID\"));");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("CREATE UNIQUE INDEX " + tableName.toUpperCase() + "_UNI ON " + tableName + " (ID ASC);");
		pStmt.execute();
		pStmt.close();
	}

}
