package valdator.dbconverter.driver;

import java.sql.Connection;

/**
 * Connection Wrapper for the JDBC drivers; connectToSchema may exchange the connection.
 */
public class SqlConnectionBean extends ConnectionBean {
	private Connection conn;

	public SqlConnectionBean(Connection conn) {
		this.conn = conn;
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public void close() throws Exception {
		conn.close();
	}
}
