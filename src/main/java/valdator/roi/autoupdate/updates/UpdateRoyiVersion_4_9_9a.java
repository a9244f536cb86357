/*
 * Swaps the globalobject index on NAME for one on NAMECI. Each step is guarded by indexExists, so
 * a repeated run skips work already done, and on MySQL the transaction is committed and reopened
 * afterwards. The private helpers read the MySQL database character set and re-collate a database.
 * collateDb sets the database default, walks each table from show table status and hands it to
 * collateColumns, which alters only columns that carry a differing collation. All SQL goes through
 * execute on the connection field set in runUpdate.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Replaces the index GO_NAME_IDX on globalobject by GO_NAMECI_IDX on the
 * column NAMECI.
 */
public class UpdateRoyiVersion_4_9_9a implements UpdateModuleInterface {

	private static final String TITLE = "Improve case insensivity implementation (2)";

	private ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
	private Connection connection;

	@Override
	public void runUpdate(DatabaseTools dbTools, String deploymentPath) throws Exception {
		connection = dbTools.getConnection();
		String databaseName = dbTools.getDatabaseName();

		if (dbTools.indexExists("globalobject", "GO_NAME_IDX", false, databaseName)) {
			log("Removing index GO_NAME_IDX");
			dbTools.dropIndex(connection, "globalobject", "GO_NAME_IDX", "NAME", databaseName);
		}

		if (!dbTools.indexExists("globalobject", "GO_NAMECI_IDX", false, databaseName)) {
			log("Adding index GO_NAMECI_IDX");
			dbTools.addIndex(connection, "globalobject", "GO_NAMECI_IDX", "NAMECI", false, databaseName, true);
		}

		if (!"mysql".equals(databaseName)) {
			return;
		}

		// For MySQL only, the work so far is committed and a new transaction begun, so any later
		// statements run in a fresh transaction.
		dbTools.commitTransaction();
		dbTools.beginTransaction();
	}

	/**
	 * Returns the Value column of the first row, because the loop body returns at once; with no
	 * row the method falls through to the exception.
	 */
	private String getCharset() throws Exception {
		try (PreparedStatement ps = connection.prepareStatement("show variables like \"character_set_database\"");
				ResultSet rs = ps.executeQuery();) {
			while (rs.next()) {
				return rs.getString("Value");
			}
		}
		throw new Exception("Unable to get database character set");
	}

	private void collateDb(String collation) throws SQLException {
		log("Setting database default collation to " + collation);
		execute("alter database collate " + collation);

		try (PreparedStatement ps = connection.prepareStatement("show table status"); ResultSet rs = ps.executeQuery();) {
			while (rs.next()) {
				String table = rs.getString("Name");
				String oldCollation = rs.getString("Collation");
				// Collations are compared case-insensitively. A table that already matches skips
				// its own ALTER, but its columns are still checked below.
				if (!collation.equalsIgnoreCase(oldCollation)) {
					log("Setting table " + table + " default collation to " + collation);
					execute("alter table " + table + " collate " + collation);
				}
				collateColumns(table, collation);
			}
		}
	}

	private void collateColumns(String table, String collation) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("show full fields from " + table);
				ResultSet rs = ps.executeQuery();) {
			while (rs.next()) {
				String oldCollation = rs.getString("Collation");
				// Columns without a collation, reported either as null or as the text NULL, are
				// skipped.
				if (oldCollation != null && !"NULL".equalsIgnoreCase(oldCollation)) {
					if (!collation.equalsIgnoreCase(oldCollation)) {
						String column = rs.getString("Field");
						String type = rs.getString("Type");
						// MODIFY restates the whole column from its Type, so "not null" is
						// appended for primary key columns; for example, Type varchar(64) with Key
						// PRI gives "alter table t modify c varchar(64) not null collate x".
						if ("PRI".equalsIgnoreCase(rs.getString("Key"))) {
							type += " not null";
						}
						log("Setting table " + table + ", column " + column + " default collation to " + collation);
						execute("alter table " + table + " modify " + column + " " + type + " collate " + collation);
					}
				}
			}
		}
	}

	private boolean execute(String statement) throws SQLException {
		try (PreparedStatement pStmt = connection.prepareStatement(statement)) {
			return pStmt.execute();
		}
	}

	private void log(String log) {
		startLog.writeDescToFile(TITLE, log);
	}
}
