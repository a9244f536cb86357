package valdator.roi.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.sql.DataSource;

import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.utils.ChallengeGenerator;

/**
 * Installs the object model on an empty database at the first start: the tables
 * (valdator/roi/database/mysql/schema.sql), the seed rows (seed.sql, then the seed resources other
 * parts of the program list in seed.list) and the passwords of the seeded users roi (the system
 * user of Roi.properties), roiadmin (server.admin.password) and guest (the guest of
 * Roi.properties).
 */
public class DatabaseInstaller {

  public static final String SCHEMA = "valdator/roi/database/mysql/schema.sql";
  public static final String SEED = "valdator/roi/database/mysql/seed.sql";
  public static final String SEED_LIST = "valdator/roi/database/mysql/seed.list";

  private final DataSource dataSource;

  public DatabaseInstaller(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  /** Whether the database holds the object model. */
  public boolean isInstalled() throws SQLException {
    try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
      stmt.executeQuery("select count(*) from DATABASEOBJECT").close();
      return true;
    } catch (SQLException e) {
      return false;
    }
  }

  /** Installs the object model when the database does not hold it; true when it did so. */
  public boolean installIfEmpty(String adminPassword) throws Exception {
    if (isInstalled()) {
      return false;
    }
    try (Connection conn = dataSource.getConnection()) {
      run(conn, SCHEMA);
      run(conn, SEED);
      try (InputStream in = resource(SEED_LIST)) {
        if (in != null) {
          BufferedReader list = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
          String line;
          while ((line = list.readLine()) != null) {
            if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
              run(conn, line.trim());
            }
          }
        }
      }
      ResourceBundle roi = ResourceBundle.getBundle("valdator.roi.properties.Roi");
      setPassword(conn, value(roi, "valdator.roi.system.User"), value(roi, "valdator.roi.system.Password"));
      setPassword(conn, "roiadmin", adminPassword);
      setPassword(conn, value(roi, "valdator.roi.guest.User"), value(roi, "valdator.roi.guest.Password"));
    }
    return true;
  }

  private static String value(ResourceBundle bundle, String key) {
    return System.getProperty(key, bundle.getString(key));
  }

  /** The user's credential: the salted NTLM response of the password (RoiCredentialManager). */
  private static void setPassword(Connection conn, String user, String password) throws Exception {
    String stored = new NTLMEncryption().getAsHex(password, ChallengeGenerator.getChallenge(8));
    try (PreparedStatement del = conn.prepareStatement("delete from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ?")) {
      del.setString(1, user);
      del.executeUpdate();
    }
    try (PreparedStatement ins = conn.prepareStatement(
        "insert into ROICREDENTIALMANAGER (DISTINGUISHEDNAME, PASSWORD) values (?, ?)")) {
      ins.setString(1, user);
      ins.setString(2, stored);
      ins.executeUpdate();
    }
  }

  private static InputStream resource(String name) {
    return DatabaseInstaller.class.getClassLoader().getResourceAsStream(name);
  }

  /** Runs the statements of an SQL resource: each ends with ";" at the end of a line. */
  static void run(Connection conn, String resourceName) throws Exception {
    try (InputStream in = resource(resourceName)) {
      if (in == null) {
        throw new IllegalStateException("SQL resource missing: " + resourceName);
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      StringBuilder sql = new StringBuilder();
      String line;
      try (Statement stmt = conn.createStatement()) {
        while ((line = reader.readLine()) != null) {
          if (sql.length() == 0 && (line.trim().isEmpty() || line.trim().startsWith("--"))) {
            continue;
          }
          sql.append(line).append('\n');
          if (line.trim().endsWith(";")) {
            String statement = sql.toString().trim();
            stmt.execute(statement.substring(0, statement.length() - 1));
            sql.setLength(0);
          }
        }
      }
    }
  }
}
