/*
 * Keeps ID rows in a table named by the caller: it inserts a row for an id only when none exists,
 * and deletes all rows for an id one SORTID at a time. All statements run on the caller's
 * connection, with the ids bound as parameters.
 */
package valdator.roi.ejb.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ToTextIndexUtils {



  public static void insert(Connection conn ,String table, long id) throws SQLException
  {
		try(PreparedStatement pstmt = conn.prepareStatement("select id from " + table + " where id=?" )){
			pstmt.setLong(1, id);
			try(ResultSet rSet = pstmt.executeQuery()){
				// Inserting only when the select found nothing means repeated calls for one id
				// leave a single row from this method; only ID is set.
				if (!rSet.next()) {
					try(PreparedStatement ps = conn.prepareStatement("insert into " + table + " (ID) values (?)")){
						ps.setLong(1, id);
						ps.execute();
					}
				}

			}
		}
  }

  public static void delete(Connection conn ,String table, long id) throws SQLException
  {
		try(PreparedStatement pstmt = conn.prepareStatement("select sortid from " + table + " where id=?" )){
			pstmt.setLong(1, id);
			try(ResultSet rSet = pstmt.executeQuery()){
				// Each SORTID found for the id is deleted through the overload while this result
				// set is still open on the same connection.
				while (rSet.next()) {
					delete(conn,table,id,rSet.getLong(1));
				}
			}
		}
  }

  public static void delete(Connection conn ,String table, long id, long sortId) throws SQLException
  {
    try(PreparedStatement ps = conn.prepareStatement("delete from " + table + " where ID=? and SORTID=?")){
    	ps.setLong(1, id);
    	ps.setLong(2, sortId);
    	ps.execute();
	}
  }
}
