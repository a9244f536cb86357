package valdator.roiprotocols.smb.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.server.RoiServer;

/**
 * The SMB server as the start runs it (NewSmbServerService, bound to 127.0.0.1 on free ports set in
 * MetaDb) with Debian's smbclient speaking SMB1: a user puts a file into his share "private" (his
 * MyFiles), lists the share and gets the file back.
 */
public class SmbServerTest {

  private static RoiServer server;
  private static int port;
  private static String user;

  @TempDir
  Path dir;

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    // the protocol tests share a database of their own (made and installed by the first of them)
    settings.setProperty("server.db.url", "jdbc:mariadb://localhost:3306/roi_p9");
    server = new RoiServer(settings);
    server.startContainer();
    SessionController admin = SessionControllerAdmin.getSessionControllerAdmin("SmbServerTest");
    port = freePort();
    MetaDbUtils mdu = new MetaDbUtils(admin);
    mdu.setMetaDbEntry("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control", "Port1", 1, "" + freePort());
    mdu.setMetaDbEntry("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control", "Port2", 1, "" + port);
    mdu.setMetaDbEntry("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control", "NetBiosBridgePort", 1, "" + freePort());
    MetaDbCache.getInstance().rebuild();
    user = "smb" + System.currentTimeMillis();
    UserManagerBean umb = new UserManagerBean();
    umb.setUserName(user);
    umb.setPassword("secret");
    admin.createUser(umb);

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

  private String smbclient(String commands) throws Exception {
    return smbclient("//127.0.0.1/private", "-c", commands);
  }

  private String smbclient(String... target) throws Exception {
    java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList("smbclient", "-p", "" + port,
        "-U", user + "%secret", "--option=client min protocol=NT1", "--option=client max protocol=NT1",
        "--option=client use spnego=no", "--option=client ntlmv2 auth=no"));
    command.addAll(java.util.Arrays.asList(target));
    Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
    assertEquals(0, p.waitFor(), out);
    return out;
  }

  @Test
  @Timeout(120)
  public void aUserPutsListsAndGetsAFileInHisShare() throws Exception {
    Files.write(dir.resolve("up.txt"), "hello smb".getBytes("US-ASCII"));
    String name = "report" + System.currentTimeMillis() + ".txt";
    smbclient("put up.txt " + name);
    assertTrue(smbclient("ls").contains(name));
    smbclient("get " + name + " down.txt");
    assertEquals("hello smb", new String(Files.readAllBytes(dir.resolve("down.txt")), "US-ASCII"));
  }

  @Test
  @Timeout(120)
  public void theShareListCarriesTheSharesWithTheirComments() throws Exception {
    // smbclient -L falls back to the LANMAN pipe's share enumeration, whose strings are ASCII in a
    // Unicode session too (the comments came as their first letter)
    String out = smbclient("-L", "//127.0.0.1");
    assertTrue(out.contains("private") && out.contains("IPC Service"), out);
  }

  // SMB1 writes over 64 KB (large WriteAndX advertised in the negotiate reply)

  @Test
  @Timeout(120)
  public void aFileOf300KbIsPutAndGotBackWhole() throws Exception {
    byte[] data = new byte[300 * 1024];
    new java.util.Random(21).nextBytes(data);
    Files.write(dir.resolve("big.bin"), data);
    String name = "big" + System.currentTimeMillis() + ".bin";
    smbclient("put big.bin " + name);
    smbclient("get " + name + " big_down.bin");
    assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(dir.resolve("big_down.bin"))), "the bytes got back are the bytes put");
  }

  // a rename that changes only the letter case (the connection is case-insensitive)

  @Test
  @Timeout(120)
  public void aFileIsRenamedToItsNameInCapitals() throws Exception {
    Files.write(dir.resolve("up.txt"), "case".getBytes("US-ASCII"));
    String name = "case" + System.currentTimeMillis() + ".txt";
    smbclient("put up.txt " + name);
    smbclient("rename " + name + " " + name.toUpperCase());
    assertTrue(smbclient("ls").contains(name.toUpperCase()));
  }
}
