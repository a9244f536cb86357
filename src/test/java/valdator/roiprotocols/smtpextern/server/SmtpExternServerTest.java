package valdator.roiprotocols.smtpextern.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.server.RoiServer;

/**
 * The SMTP submission server as the start runs it (SmtpExternServerService on a free port set in
 * MetaDb): a mail sent with AUTH lands in the sender's outbox; without AUTH it is refused.
 */
public class SmtpExternServerTest {

  private static RoiServer server;
  private static SessionController admin;
  private static int port;
  private static String user;
  private static FolderObjectClientBean outbox;
  private static final String PASSWORD = "secret";

  @BeforeAll
  public static void start() throws Exception {
    server = new RoiServer(ownDatabase(RoiServer.loadSettings()));
    server.startContainer();
    admin = SessionControllerAdmin.getSessionControllerAdmin("SmtpExternServerTest");
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    MetaDbUtils mdu = new MetaDbUtils(admin);
    mdu.setMetaDbEntry("MAIN_MODULE_MANAGEMENT/roiprotocols/smtpextern/control", "Port", 1, "" + port);
    mdu.setMetaDbEntry("MAIN_MODULE_MANAGEMENT/roiprotocols/smtpextern/control", "SSLPort", 1, "0");
    MetaDbCache.getInstance().rebuild();

    user = "smtp" + System.currentTimeMillis();
    UserManagerBean umb = new UserManagerBean();
    umb.setUserName(user);
    umb.setPassword(PASSWORD);
    DirectoryUserObjectClientBean u = admin.createUser(umb);
    u.setEmailAddresses(admin, new String[] {user + "@localhost"});
    CredentialObject credential = new CredentialObject();
    credential.setUserName(user);
    credential.setPassWord(PASSWORD);
    credential.setModulInfo("SmtpExternServerTest");
    SessionController us = SessionController.connect(credential);
    outbox = us.getLoginUser().getPrimaryUserProfile().getHomeFolder().createPath("Mail/outbox");
    us.disconnect();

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

  private static MimeMessage mail(Session session, String subject) throws Exception {
    MimeMessage message = new MimeMessage(session);
    message.setFrom(new InternetAddress(user + "@localhost"));
    message.setRecipient(Message.RecipientType.TO, new InternetAddress("friend@example.test"));
    message.setSubject(subject);
    message.setText("sent through the submission server");
    return message;
  }

  private static Session session(boolean auth) {
    Properties props = new Properties();
    props.setProperty("mail.smtp.host", "127.0.0.1");
    props.setProperty("mail.smtp.port", "" + port);
    props.setProperty("mail.smtp.auth", "" + auth);
    return Session.getInstance(props);
  }

  private static int outboxCount() throws Exception {
    GlobalObjectClientBean[] items = ((FolderObjectClientBean) admin.getGlobalObjectById(outbox.getId())).getItems();
    return items == null ? 0 : items.length;
  }

  @Test
  @Timeout(120)
  public void aMailSentWithAuthLandsInTheOutboxAndWithoutAuthIsRefused() throws Exception {
    Session plain = session(false);
    assertThrows(MessagingException.class, () -> Transport.send(mail(plain, "not sent")));
    assertEquals(0, outboxCount());

    Session withAuth = session(true);
    Transport transport = withAuth.getTransport("smtp");
    transport.connect(user, PASSWORD);
    try {
      MimeMessage message = mail(withAuth, "Submitted");
      transport.sendMessage(message, message.getAllRecipients());
    } finally {
      transport.close();
    }
    GlobalObjectClientBean[] items = ((FolderObjectClientBean) admin.getGlobalObjectById(outbox.getId())).getItems();
    assertEquals(1, items.length);
    assertEquals("Submitted", ((MailObjectClientBean) items[0]).getSubject());
  }

  // ---- the relay check (RelayAcl) ----

  @Test
  @Timeout(120)
  public void onlyAnAdministratorSendsForAnotherUsersAddress() throws Exception {
    String other = "other" + System.currentTimeMillis();
    UserManagerBean umb = new UserManagerBean();
    umb.setUserName(other);
    umb.setPassword(PASSWORD);
    DirectoryUserObjectClientBean o = admin.createUser(umb);
    o.setEmailAddresses(admin, new String[] {other + "@localhost"});
    FolderObjectClientBean otherOutbox = o.getPrimaryUserProfile().getHomeFolder().createPath("Mail/outbox");

    Session withAuth = session(true);
    MimeMessage message = mail(withAuth, "For another");
    message.setFrom(new InternetAddress(other + "@localhost"));
    Transport transport = withAuth.getTransport("smtp");
    transport.connect(user, PASSWORD);
    try {
      // the storage refuses it, and the sender is told so
      assertThrows(MessagingException.class, () -> transport.sendMessage(message, message.getAllRecipients()));
    } finally {
      transport.close();
    }
    // nothing in the other user's outbox
    GlobalObjectClientBean[] none = ((FolderObjectClientBean) admin.getGlobalObjectById(otherOutbox.getId())).getItems();
    assertEquals(0, none == null ? 0 : none.length);
    Transport adminTransport = withAuth.getTransport("smtp");
    adminTransport.connect("roiadmin", RoiServer.loadSettings().getProperty("server.admin.password"));
    try {
      adminTransport.sendMessage(message, message.getAllRecipients());
    } finally {
      adminTransport.close();
    }
    GlobalObjectClientBean[] items = ((FolderObjectClientBean) admin.getGlobalObjectById(otherOutbox.getId())).getItems();
    assertEquals(1, items.length);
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
