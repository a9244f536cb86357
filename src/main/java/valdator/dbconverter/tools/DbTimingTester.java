/*
 * Times query execution and result reading for one or more queries separated by '!', running each
 * one loop times on a single connection and printing elapsed milliseconds for connect, execute and
 * read. Every run prepares the statement again and binds the same parameter list, then prints the
 * requested columns of each row.
 */
package valdator.dbconverter.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DbTimingTester
{

	public static void main(String[] args) {
		try {

			String driver = args[0];
			String url = args[1];
			String user = args[2];
			String password = args[3];
			String sql = args[4];
			String cols = args[5];
			String binds = args[6];
			int loop = Integer.parseInt(args[7]);

			// open connection
			Class.forName(driver).newInstance();
			String[] colArr = cols.split(",");
			String[] bindArr = binds.split(",");
			
			long time = System.currentTimeMillis();
			Connection conn = DriverManager.getConnection(url, user, password);
			System.out.println("Connected to database: " + (System.currentTimeMillis() - time) + " ms");
			// Example: "select a!select b" runs both queries, each loop times, in that order.
			String[] sqls = sql.split("!");
			for (int s=0; s<sqls.length; s++) {
				for (int i=0; i<loop; i++) {
					time = System.currentTimeMillis();
					PreparedStatement pStmt = conn.prepareStatement(sqls[s]);
					if (binds != null) {
						int p=0;
						for (String bind : bindArr) {
							p++;
							// Each bind is a one-letter type, one separator character, then the
							// value: "l:42,s:abc" sets parameter 1 to long 42 and parameter 2 to
							// string "abc". Other type letters set nothing but still advance the
							// parameter index.
							String type = bind.substring(0, 1);
							String value = bind.substring(2);
							if (type.equals("l")) {
								long l = Long.parseLong(value);
								pStmt.setLong(p, l);
							}
							else if (type.equals("s")) {
								pStmt.setString(p, value);
							}
						}
					}
						
					ResultSet rs = pStmt.executeQuery();
					System.out.println("Query executed (" + i + "," + s + "): " + (System.currentTimeMillis() - time) + " ms");
	
					time = System.currentTimeMillis();
					int amnt = 0;
					while (rs.next()) {
						for (String col : colArr) {
							String val = rs.getString(col);
							System.out.println(col + "=" + val);
						}
						amnt++;
						if (amnt>10) {
							System.out.println("More items...");
						}
						System.out.println("");
					}
					System.out.println("Results read: " + (System.currentTimeMillis() - time) + " ms");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
