package valdator.roiprotocols.ftp.mbean;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.server.RoiServer;

/**
 * The FTP server as the start runs it (FtpServerService with the deployed ftpd.conf, here on a
 * free port): an anonymous client lists and retrieves the files of the public folder.
 */
public class FtpServerServiceTest {

  private static RoiServer server;
  private static int port;

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  @BeforeAll
  public static void start() throws Exception {
    server = new RoiServer(ownDatabase(RoiServer.loadSettings()));
    server.startContainer();
    port = freePort();
    Path conf = Paths.get(System.getProperty("jboss.server.home.dir"), "deploy/roi.ear/config/protocols/ftp/ftpd.conf");
    String text = new String(Files.readAllBytes(conf), "ISO-8859-1")
        .replaceAll("(?m)^FtpServer.server.config.port=.*$", "FtpServer.server.config.port=" + port);
    Files.write(conf, text.getBytes("ISO-8859-1"));

    System.setProperty("valdator.roi.server.Started", "true");
    // the services open their ports once the autoupdates (on a fresh database the modules' install) have run
    for (int i = 0; i < 2400 && !ServiceUtils.autoupdateFinished(); i++) {
      Thread.sleep(500);
    }
    assertTrue(ServiceUtils.autoupdateFinished(), "autoupdate finished");
    long end = System.currentTimeMillis() + 300000;
    while (true) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        break;
      } catch (Exception e) {
        if (System.currentTimeMillis() > end) {
          throw e;
        }
        Thread.sleep(500);
      }
    }
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  @Test
  @Timeout(60)
  public void anAnonymousClientListsAndRetrievesThePublicFiles() throws Exception {
    FTPClient ftp = new FTPClient();
    try {
      ftp.connect("127.0.0.1", port);
      assertTrue(ftp.login("anonymous", "guest@example.test"));
      ftp.enterLocalPassiveMode();
      assertArrayEquals(new String[] {"README.txt"}, ftp.listNames());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertTrue(ftp.retrieveFile("README.txt", out));
      assertTrue(out.toString("US-ASCII").startsWith("The public folder of the FTP server"));
      ftp.logout();
    } finally {
      ftp.disconnect();
    }
  }

  /**
   * The protocol tests share a database of their own (made and installed by the first of them), so
   * they find the seed and the modules' autoupdate data of this build.
   */
  static java.util.Properties ownDatabase(java.util.Properties settings) {
    settings.setProperty("server.db.url", "jdbc:mariadb://localhost:3306/roi_p9");
    return settings;
  }
}
