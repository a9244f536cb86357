/*
 * Runs one SQL query from the command line and prints, for each row, the listed columns as
 * name=value lines followed by a blank line. Arguments are driver, URL, user, password, the query,
 * and a comma-separated list of column labels read with getString.
 */
package valdator.dbconverter.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DbTester
{

	public static void main(String[] args) {
		try {

			String driver = args[0];
			String url = args[1];
			String user = args[2];
			String password = args[3];
			String sql = args[4];
			String cols = args[5];

			// open connection
			Class.forName(driver).newInstance();
			String[] colArr = cols.split(",");
			Connection conn = DriverManager.getConnection(url, user, password);
			PreparedStatement pStmt = conn.prepareStatement(sql);
			ResultSet rs = pStmt.executeQuery();
			while (rs.next()) {
				for (String col : colArr) {
					String val = rs.getString(col);
					System.out.println(col + "=" + val);
				}
				System.out.println("");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
