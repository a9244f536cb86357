package valdator.roi.ejb.database.common;

/**
 * Hands out the DatabaseInterface of the database the server runs on (MySQL/MariaDB).
 */
public class DatabaseUtils {

   private static DatabaseInterface databaseInterface = new MySQLDatabaseInterface();

   public static DatabaseInterface getDatabaseInterface() throws Exception {
      return databaseInterface;
   }

   public DatabaseInterface getDatabaseInterfaceImpl() throws Exception {
      return getDatabaseInterface();
   }
}
