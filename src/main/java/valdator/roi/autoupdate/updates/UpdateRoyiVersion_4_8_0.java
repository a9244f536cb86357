/*
 * Inserts one fixed mapping row through a bound-parameter statement and closes that statement
 * whether or not the insert succeeds.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Registers the ident metadb with the class valdator.roi.util.JdbcConnectionFactory in
 * cryptkeyclasses, without checking for an existing row.
 */
public class UpdateRoyiVersion_4_8_0 implements UpdateModuleInterface
{

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
        // The connection comes from dbTools and is not closed here.
        Connection connection = dbTools.getConnection();

        PreparedStatement pstmt = null;
        try {
          pstmt = connection.prepareStatement("INSERT INTO cryptkeyclasses (ident, class) VALUES (?, ?)");
          pstmt.setString(1, "metadb");
          pstmt.setString(2, "valdator.roi.util.JdbcConnectionFactory");
          pstmt.executeUpdate();
        }
        finally {
          // pstmt stays null if prepareStatement throws, and the check keeps the finally block
          // from raising a second error over the first.
          if (pstmt != null) {
            pstmt.close();
          }
        }
    }

}
