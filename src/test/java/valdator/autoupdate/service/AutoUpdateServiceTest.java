package valdator.autoupdate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import valdator.roi.server.RoiServer;

/**
 * Phase 1 of the autoupdate, set up as the start sets it up (services.properties).
 */
public class AutoUpdateServiceTest {

  private static String version(Connection conn) throws Exception {
    try (PreparedStatement ps = conn.prepareStatement("select VERSION from versionobject where MODUL=?")) {
      ps.setString(1, "Royi");
      try (ResultSet rs = ps.executeQuery()) {
        rs.next();
        return rs.getString(1);
      }
    }
  }

  @Test
  public void databaseStepOfTheStoredVersionRunsAndRaisesIt() throws Exception {
    System.setProperty("server.services", "false");
    RoiServer server = new RoiServer(RoiServer.loadSettings());
    server.startContainer();
    try {
      DataSource ds = (DataSource) new InitialContext().lookup("java:/RoiDS");
      try (Connection conn = ds.getConnection()) {
        try (PreparedStatement ps = conn.prepareStatement("update versionobject set VERSION=? where MODUL=?")) {
          ps.setString(1, "5.1.1");
          ps.setString(2, "Royi");
          ps.executeUpdate();
        }
      }

      AutoUpdateService service = new AutoUpdateService();
      service.setServerHomeEnv("jboss.server.home.dir");
      service.setDeployDirectory("/deploy");
      service.setDbJNDIName("java:/RoiDS");
      service.start();

      try (Connection conn = ds.getConnection()) {
        // UpdateRoyiVersion_5_1_1 leads to 5.1.2, the version of the seed
        assertEquals("5.1.2", version(conn));
      }
    } finally {
      server.stopContainer();
      System.clearProperty("server.services");
    }
  }
}
