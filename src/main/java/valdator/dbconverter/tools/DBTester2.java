/*
 * Walks a folder tree stored in globalobject and relationobject depth-first from one fixed root
 * id, timing each child query and printing folders whose query or result read took over 10 ms.
 * recurse shares static state across calls: doneSet stops any id from being expanded twice, so
 * cycles in the relation graph end, and count totals every call. main opens the connection from
 * four arguments, runs the walk and prints the total time and calls per second.
 */
package valdator.dbconverter.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBTester2
{
	/**
	 * Ids already expanded; never cleared, so one JVM run expands each folder at most once.
	 */
	public static Set<Long> doneSet = new HashSet<Long>();

	public static long count = 0;

	public static void recurse(Connection conn, long id, String path, int dept) throws Exception {
		// Counted before the depth and revisit checks, so skipped calls are included in the
		// per-second rate.
		count++;
		if (dept > 3000) {
			return;
		}
		if (doneSet.contains(id)) {
			return;
		}
		else {
			doneSet.add(id);
		}
		long time = System.currentTimeMillis();
		PreparedStatement pStmt = conn.prepareStatement("select a.id, a.name, a.isFolder, a.description, a.uuid from globalobject a, relationobject b where a.id=b.rightobject and b.leftobject=?");
		pStmt.setLong(1, id);
		ResultSet rs = pStmt.executeQuery();
		long time2 = System.currentTimeMillis() - time;
		time = System.currentTimeMillis();
		int amount = 0;
		List<Long> idList = new ArrayList<Long>();
		List<String> nameList = new ArrayList<String>();
		rs.setFetchSize(1000);
		while (rs.next()) {
			long gId = rs.getLong(1);
			String name = rs.getString(2);
			boolean isFolder = rs.getBoolean(3);
			String desc = rs.getString(4);
			String uuid = rs.getString(5);

			if (isFolder) {
				idList.add(gId);
				nameList.add(name);
			}
			amount++;
		}
		rs.close();
		pStmt.close();
		long time3 = System.currentTimeMillis() - time;
		String msg = "Folder: " + path + ", " + amount + " elements, time-getresults: " + time3 + "ms, time-query: " + time2 + "ms";
		if (time3 > 10 || time2 > 10) {
			System.err.println(msg);
		}

		// Children are recursed into only after this level's result set and statement are closed,
		// so at most one statement is open at any time.
		for (int i = 0; i < idList.size(); i++) {
			Long gId = idList.get(i);
			String name = nameList.get(i);
			DBTester2.recurse(conn, gId, path + "/" + name, dept + 1);
		}

	}

	public static void main(String[] args) {
		try {

			String driver = args[0];
			String url = args[1];
			String user = args[2];
			String password = args[3];

			// open connection
			Class.forName(driver).newInstance();
			Connection conn = DriverManager.getConnection(url, user, password);
			long time = System.currentTimeMillis();
			DBTester2.recurse(conn, 1002189L, "", 0);
			long time2 = System.currentTimeMillis() - time;
			double sec = count / (time2 / 1000.0);
			System.out.println("finished: " + (System.currentTimeMillis() - time) + "ms, count: " + count + " (" + sec + " per second)");

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
