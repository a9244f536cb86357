/*
 * Drops column CYCLELEVEL from table FPRCYCLE, using statements chosen by the dialect stored in
 * NGFSDB. For mssql the dependent index and a constraint are removed first. For sybase the index
 * is dropped first. Any failing statement is rethrown with its text, which stops this update. An
 * unknown dialect also throws.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateRoyiVersion_4_8_5 implements UpdateModuleInterface {

	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();

		String dbName = select(conn, "select NGFSDBNAME from NGFSDB");

		// If NGFSDB has no row, select returns null, and a switch on a null String throws
		// NullPointerException.
		switch (dbName) {
		case "postgresql":
		case "mysql":
		case "oracle":
			alter(conn, "alter table FPRCYCLE drop column CYCLELEVEL");
			break;
		case "mssql":
			alter(conn, "drop index FPRCYCLE.fprcycle_FPRCYCLE_LEVEL_IDX");
			// Must run between dropping the index and dropping the column, since SQL Server
			// refuses to drop a column that a constraint still references.
			dbTools.removeConstraint(conn, "FPRCYCLE", "CYCLELEVEL", dbName);
			alter(conn, "alter table FPRCYCLE drop column CYCLELEVEL");
			break;
		case "sybase":
			alter(conn, "drop index FPRCYCLE.FPRCYCLE_LEVEL_IDX");
			alter(conn, "alter table FPRCYCLE drop CYCLELEVEL");
			break;
		default:
			throw new Exception("Unknown database type: " + dbName);
		}

		System.err.println(getClass().getSimpleName() + " successful");

	}

	/**
	 * Loads a single String-value from $param query
	 * 
	 * @return the 1st column of the 1st row or null, if there is none
	 */
	private String select(Connection conn, String query) throws SQLException {
		try (PreparedStatement pStmt = conn.prepareStatement(query)) {
			try (ResultSet resultSet = pStmt.executeQuery()) {
				if (resultSet.next()) {
					return resultSet.getString(1);
				}
				return null;
			}
		}
	}

	/**
	 * Executes the plain $param statement
	 */
	private void alter(Connection conn, String statement) throws Exception {
		try {
			try (PreparedStatement pStmt = conn.prepareStatement(statement)) {
				pStmt.execute();
			}

		} catch (Exception e) {
			// The statement text goes into the message, and the original exception is kept as the
			// cause.
			throw new Exception("Statement " + statement + " failed", e);
		}
	}

}
