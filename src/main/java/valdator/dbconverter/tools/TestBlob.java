/*
 * Measures blob insert speed over JDBC by deleting all rows from `testblob` and then inserting 500
 * rows, each holding a 524288-byte buffer. Connection settings come from system properties with
 * defaults, and throughput is printed every 10 rows.
 */
package valdator.dbconverter.tools;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestBlob {

	public static void main(String[] args) {
		try {
			Class.forName("oracle.jdbc.OracleDriver").newInstance();
			Class.forName("org.drizzle.jdbc.DrizzleDriver").newInstance();
			
			String cs="jdbc:mysql:thin://"+System.getProperty("db.host", "localhost")+":"+System.getProperty("db.port", "3307")+"/testdb";
			Connection conn=DriverManager.getConnection(cs,System.getProperty("db.user", "root"),System.getProperty("db.password", "PASSWORD_PLACEHOLDER"));

			boolean isOracle=false;
			PreparedStatement pstmt;

			pstmt=conn.prepareStatement("delete from testblob");
			pstmt.execute();
			pstmt.close();

			// 524288 bytes is 512 KiB per row.
			int amnt=524288;
			byte[] buffer=new byte[amnt];

			long time=System.currentTimeMillis();

			long totalAmnt=0;

			conn.setAutoCommit(false);

			for(int i=0;i<500;i++) {

				if (!isOracle) {
					pstmt=conn.prepareStatement("insert into testblob (ID, CONTENT) values (?, ?)");
					pstmt.setLong(1, i);

					ByteArrayInputStream bais=new ByteArrayInputStream(buffer,0,amnt);

					pstmt.setBinaryStream(2,bais,amnt);
					pstmt.execute();
					pstmt.close();
				}
				totalAmnt+=amnt;
				if ((i%10)==0) {
					System.out.println("amnt: "+i);
					// Example: at i=10, 11 rows have been written, which is 5767168 bytes; after 2
					// s this prints 5767168/2/1024 = 2816 kb/sec. Clamping `ts` to 1 avoids
					// division by zero in the first second.
					long ts=(System.currentTimeMillis()-time)/1000;
					if (ts==0)
						ts=1;
					System.out.println("speed: "+totalAmnt/ts/1024+" kb/sec");
				}
				// Commits at i = 0, 20, …, 480; the final commit covers rows 481–499.
				if ((i%20)==0) {
					conn.commit();
				}
			}
			conn.commit();
			long tMs=System.currentTimeMillis()-time;
			System.out.println("time: "+tMs);
			System.out.println("finished");

			conn.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
