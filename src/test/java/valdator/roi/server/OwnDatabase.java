package valdator.roi.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * The core of the server for one test class on a database of its own, made anew (dropped first),
 * so that the first start installs the seed rows and the MetaDb seed; the services are left to
 * the test.
 */
public class OwnDatabase {

  public static RoiServer startContainer(String dbName) throws Exception {
    Properties settings = RoiServer.loadSettings();
    String dbUrl = settings.getProperty("server.db.url");
    dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
    try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"),
        settings.getProperty("server.db.password")); Statement st = con.createStatement()) {
      st.execute("DROP DATABASE IF EXISTS " + dbName);
    }
    settings.setProperty("server.db.url", dbUrl + dbName);
    settings.setProperty("server.services", "false");
    RoiServer server = new RoiServer(settings);
    server.startContainer();
    return server;
  }
}
