package jalbelix.server.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import jalbelix.server.ServerEngine;

public class FtpServerTest {

  @TempDir
  Path dir;

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  @Test
  @Timeout(60)
  public void servesTheRootConfiguredInFtpdConfToAnonymousReadOnly() throws Exception {
    Path root = Files.createDirectory(dir.resolve("root"));
    Files.write(root.resolve("hello.txt"), "hello ftp".getBytes("US-ASCII"));
    int port = freePort();
    Path conf = dir.resolve("ftpd.conf");
    Files.write(conf, ("FtpServer.server.config.server.host=127.0.0.1\n"
        + "FtpServer.server.config.port=" + port + "\n"
        + "FtpServer.server.config.data.port.pool=" + freePort() + "," + freePort() + "\n"
        + "FtpServer.server.config.login=5\n"
        + "FtpServer.server.config.anonymous=true\n"
        + "FtpServer.server.config.default.root=" + root + "\n").getBytes("US-ASCII"));

    ServerEngine engine = new ServerEngine(new FtpServer(conf.toFile()));
    engine.startServer();
    FTPClient ftp = new FTPClient();
    try {
      ftp.connect("127.0.0.1", port);
      assertTrue(ftp.login("anonymous", "guest@example.test"));
      ftp.enterLocalPassiveMode();
      assertArrayEquals(new String[] {"hello.txt"}, ftp.listNames());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertTrue(ftp.retrieveFile("hello.txt", out));
      assertEquals("hello ftp", out.toString("US-ASCII"));
      // anonymous users may not write
      assertFalse(ftp.storeFile("new.txt", new ByteArrayInputStream(new byte[] {1})));
      assertFalse(Files.exists(root.resolve("new.txt")));
      ftp.logout();
    } finally {
      ftp.disconnect();
      engine.stopServer();
    }
  }

  @Test
  @Timeout(60)
  public void logsInTheUsersOfTheUserFileNextToFtpdConf() throws Exception {
    Path root = Files.createDirectory(dir.resolve("home"));
    int port = freePort();
    Files.write(dir.resolve("ftpd.conf"), ("FtpServer.server.config.server.host=127.0.0.1\n"
        + "FtpServer.server.config.port=" + port + "\n"
        + "FtpServer.server.config.user.file=users.properties\n").getBytes("US-ASCII"));
    StringBuilder sha = new StringBuilder();
    for (byte b : java.security.MessageDigest.getInstance("SHA-512").digest("secret".getBytes("US-ASCII"))) {
      sha.append(String.format("%02X", b));
    }
    Files.write(dir.resolve("users.properties"), ("ftpserver.user.jdoe.userpassword=" + sha + "\n"
        + "ftpserver.user.jdoe.homedirectory=" + root + "\n"
        + "ftpserver.user.jdoe.enableflag=true\n"
        + "ftpserver.user.jdoe.writepermission=true\n").getBytes("US-ASCII"));

    ServerEngine engine = new ServerEngine(new FtpServer(dir.resolve("ftpd.conf").toFile()));
    engine.startServer();
    FTPClient ftp = new FTPClient();
    try {
      ftp.connect("127.0.0.1", port);
      assertFalse(ftp.login("jdoe", "wrong"));
      assertTrue(ftp.login("jdoe", "secret"));
      ftp.enterLocalPassiveMode();
      assertTrue(ftp.storeFile("new.txt", new ByteArrayInputStream("stored".getBytes("US-ASCII"))));
      assertEquals("stored", new String(Files.readAllBytes(root.resolve("new.txt")), "US-ASCII"));
      ftp.logout();
    } finally {
      ftp.disconnect();
      engine.stopServer();
    }
  }
}
