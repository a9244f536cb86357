package valdator.roi.ejb.common;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The main database connection. The data source is the one the server binds under
 * DATASOURCE_JNDI_NAME; inside a transaction it hands out the transaction's connection, so
 * closeConnection then only gives it back.
 */
public class ConnectionUtils implements Serializable {

   public final static long serialVersionUID = 1L;
   public final static String DATASOURCE_JNDI_NAME = "java:/RoiDS";

   private transient Connection connection;
   private SessionController sessionController;

   public ConnectionUtils() {
   }

   public ConnectionUtils(SessionController sessionController) {
      this.sessionController = sessionController;
   }

   /**
    * The same connection until closeConnection is called.
    */
   public Connection getConnection() throws SQLException {
      if (connection == null) {
         DataSource ds;
         try {
            ds = (DataSource) EJBHomeHolder.getHome(DATASOURCE_JNDI_NAME);
         } catch (Exception e) {
            throw new SQLException("data source " + DATASOURCE_JNDI_NAME + " not found", e);
         }
         connection = ds.getConnection();
      }
      return connection;
   }

   public void closeConnection() throws SQLException {
      if (connection != null) {
         try {
            connection.close();
         } finally {
            connection = null;
         }
      }
   }
}
