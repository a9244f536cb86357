package valdator.roi.ejb.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.exception.RoiException;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

/**
 * Logging in through SessionController against the installed database: the system user, the
 * admin, a wrong password.
 */
public class SystemSessionEJBTest {

  private static RoiServer server;

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.startContainer();
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  private static SessionController connect(String user, String password) throws Exception {
    CredentialObject credential = new CredentialObject();
    credential.setUserName(user);
    credential.setPassWord(password);
    credential.setModulInfo("SystemSessionEJBTest");
    return SessionController.connect(credential);
  }

  @Test
  public void systemUserAndAdminLogIn() throws Exception {
    SessionController roi = connect("roi", "roi");
    assertEquals(Long.valueOf(11000L), roi.getLoginUserId());
    assertNotNull(roi.getRootFolder());

    SessionController admin = connect("roiadmin", "roi");
    assertEquals("roiadmin", admin.getLoginUser().getName());
    assertTrue(admin.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath().endsWith("/Home/roiadmin"));
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    RoiException e = assertThrows(RoiException.class, () -> connect("roiadmin", "wrong"));
    assertEquals(31, e.getErrorCode());
  }

  @Test
  public void aUserIsMadeWithTheEmailAddressOfADeletedUser() throws Exception {
    SessionController admin = SessionControllerAdmin.getSessionControllerAdmin("SystemSessionEJBTest");
    String run = Long.toString(System.currentTimeMillis(), 36);
    String address = "mail" + run + "@example.com";
    DirectoryUserObjectClientBean old = createUser(admin, "old" + run, address);
    old.delete(old.getNewDefinition(admin));
    DirectoryUserObjectClientBean user = createUser(admin, "new" + run, address);
    assertEquals(user.getId(), admin.getDirectoryUserFromEmailAddress(address).getId());
  }

  private static DirectoryUserObjectClientBean createUser(SessionController admin, String name, String address) throws Exception {
    DirectoryUserObjectSessionFacade facade = new DirectoryUserObjectSessionFacade(admin);
    facade.setWithTransaction(true);
    facade.setUserName(name);
    facade.setPassWord(name);
    facade.setEmailAddresses(new String[] {address});
    return (DirectoryUserObjectClientBean) facade.create();
  }
}
