package valdator.roiprotocols.imap.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SubjectTerm;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.server.RoiServer;

/**
 * The IMAP server and the SMTP delivery server as the start runs them (ImapServerService,
 * SmtpServerService on free ports set in MetaDb): a mail delivered by SMTP lands in the
 * recipient's inbox and is read, flagged, searched and added to over IMAP with JavaMail.
 */
public class ImapServerTest {

  private static RoiServer server;
  private static int imapPort;
  private static int smtpPort;
  private static String user;
  private static final String PASSWORD = "secret";

  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  static void waitForPort(int port) throws Exception {
    long end = System.currentTimeMillis() + 300000;
    while (true) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return;
      } catch (Exception e) {
        if (System.currentTimeMillis() > end) {
          throw e;
        }
        Thread.sleep(500);
      }
    }
  }

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = ownDatabase(RoiServer.loadSettings());
    // with the web server: the text index reads a mail's body text through the document service
    // (SOAP router /dynawebservices/call), as SEARCH BODY and TEXT need it
    settings.setProperty("server.http.port", "0");
    // the services are started below, once the ports are set: the web server's start tells the
    // autoupdate to go on, and on an installed database it finishes before the ports could be set
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.start();
    SessionController admin = SessionControllerAdmin.getSessionControllerAdmin("ImapServerTest");
    imapPort = freePort();
    smtpPort = freePort();
    MetaDbUtils mdu = new MetaDbUtils(admin);
    mdu.setMetaDbEntry("MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control", "Port", 1, "" + imapPort);
    mdu.setMetaDbEntry("MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control", "SSLPort", 1, "0");
    mdu.setMetaDbEntry("MAIN_MODULE_MANAGEMENT/roiprotocols/smtp/control", "Port", 1, "" + smtpPort);
    MetaDbCache.getInstance().rebuild();
    valdator.roi.server.container.ServiceDeployer.startAll();

    user = "imap" + System.currentTimeMillis();
    UserManagerBean umb = new UserManagerBean();
    umb.setUserName(user);
    umb.setPassword(PASSWORD);
    DirectoryUserObjectClientBean u = admin.createUser(umb);
    u.setEmailAddresses(admin, new String[] {user + "@localhost"});
    CredentialObject credential = new CredentialObject();
    credential.setUserName(user);
    credential.setPassWord(PASSWORD);
    credential.setModulInfo("ImapServerTest");
    SessionController us = SessionController.connect(credential);
    us.getLoginUser().getPrimaryUserProfile().getHomeFolder().createPath("Mail/inbox");
    us.disconnect();

    // the services open their ports once the autoupdates (on a fresh database the modules' install) have run
    for (int i = 0; i < 2400 && !ServiceUtils.autoupdateFinished(); i++) {
      Thread.sleep(500);
    }
    assertTrue(ServiceUtils.autoupdateFinished(), "autoupdate finished");
    waitForPort(smtpPort);
    waitForPort(imapPort);
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stop();
  }

  private static Session mailSession() {
    Properties props = new Properties();
    props.setProperty("mail.smtp.host", "127.0.0.1");
    props.setProperty("mail.smtp.port", "" + smtpPort);
    props.setProperty("mail.imap.host", "127.0.0.1");
    props.setProperty("mail.imap.port", "" + imapPort);
    return Session.getInstance(props);
  }

  private static void deliver(String subject, String text) throws Exception {
    MimeMessage message = new MimeMessage(mailSession());
    message.setFrom(new InternetAddress("sender@example.test"));
    message.setRecipient(Message.RecipientType.TO, new InternetAddress(user + "@localhost"));
    message.setSubject(subject);
    message.setText(text);
    Transport.send(message);
  }

  @Test
  @Timeout(120)
  public void aDeliveredMailIsReadFlaggedSearchedAndAppendedOverImap() throws Exception {
    deliver("Hello IMAP", "first mail");
    deliver("Second", "another mail");

    Store store = mailSession().getStore("imap");
    store.connect(user, PASSWORD);
    try {
      Folder inbox = store.getFolder("INBOX");
      inbox.open(Folder.READ_WRITE);
      assertEquals(2, inbox.getMessageCount());
      Message first = inbox.search(new SubjectTerm("Hello IMAP"))[0];
      java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
      first.writeTo(raw);
      assertTrue(raw.toString("US-ASCII").contains("first mail"));

      first.setFlag(Flags.Flag.FLAGGED, true);
      inbox.close(false);
      inbox.open(Folder.READ_ONLY);
      assertTrue(inbox.search(new SubjectTerm("Hello IMAP"))[0].isSet(Flags.Flag.FLAGGED));
      assertEquals(false, inbox.search(new SubjectTerm("Second"))[0].isSet(Flags.Flag.FLAGGED));
      inbox.close(false);

      MimeMessage appended = new MimeMessage(mailSession());
      appended.setFrom(new InternetAddress(user + "@localhost"));
      appended.setSubject("Appended");
      appended.setText("kept by APPEND");
      inbox.appendMessages(new Message[] {appended});
      inbox.open(Folder.READ_ONLY);
      assertEquals(3, inbox.getMessageCount());
      assertEquals(1, inbox.search(new SubjectTerm("Appended")).length);
      inbox.close(false);
    } finally {
      store.close();
    }
  }

  // a new user's inbox, SEARCH BODY and UNSEEN, IDLE

  private static void deliverTo(String to, String subject, String text) throws Exception {
    MimeMessage message = new MimeMessage(mailSession());
    message.setFrom(new InternetAddress("sender@example.test"));
    message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
    message.setSubject(subject);
    message.setText(text);
    Transport.send(message);
  }

  /** a user of these tests made through the API, with the folder path given below his home */
  private static String ownUser(String prefix, String folders) throws Exception {
    SessionController admin = SessionControllerAdmin.getSessionControllerAdmin("ImapServerTest");
    String name = prefix + System.currentTimeMillis();
    UserManagerBean umb = new UserManagerBean();
    umb.setUserName(name);
    umb.setPassword(PASSWORD);
    admin.createUser(umb).setEmailAddresses(admin, new String[] {name + "@localhost"});
    CredentialObject credential = new CredentialObject();
    credential.setUserName(name);
    credential.setPassWord(PASSWORD);
    credential.setModulInfo("ImapServerTest");
    SessionController us = SessionController.connect(credential);
    us.getLoginUser().getPrimaryUserProfile().getHomeFolder().createPath(folders);
    us.disconnect();
    return name;
  }

  /** the message numbers the server's SEARCH answers (no client-side fall-back: NO or BAD throw) */
  private static java.util.List<Integer> serverSearch(Folder folder, final String criteria) throws Exception {
    return (java.util.List<Integer>) ((com.sun.mail.imap.IMAPFolder) folder).doCommand(p -> {
      com.sun.mail.iap.Response[] r = p.command("SEARCH " + criteria, null);
      p.handleResult(r[r.length - 1]);
      java.util.List<Integer> numbers = new java.util.ArrayList<Integer>();
      for (com.sun.mail.iap.Response response : r) {
        String line = response.toString();
        if (line.startsWith("* SEARCH")) {
          for (String n : line.substring(8).trim().split(" +")) {
            if (n.length() > 0) {
              numbers.add(Integer.valueOf(n));
            }
          }
        }
      }
      return numbers;
    });
  }

  /**
   * A user made through the API has his Mail/inbox (made with his home): a mail to his
   * address on the SMTP delivery port is read in his INBOX without further steps.
   */
  @Test
  @Timeout(120)
  public void aNewUserReadsAMailDeliveredToHisInbox() throws Exception {
    String newUser = ownUser("imapnew", "");
    Store store = mailSession().getStore("imap");
    store.connect(newUser, PASSWORD);
    try {
      deliverTo(newUser + "@localhost", "Welcome new user", "your first mail");
      Folder inbox = store.getFolder("INBOX");
      inbox.open(Folder.READ_ONLY);
      assertEquals(1, inbox.getMessageCount());
      assertEquals("Welcome new user", inbox.getMessage(1).getSubject());
      inbox.close(false);
    } finally {
      store.close();
    }
  }

  @Test
  @Timeout(180)
  public void searchBodyFindsAMailByAWordOfItsBody() throws Exception {
    String reader = ownUser("imapbody", "Mail/inbox");
    String word = "zebrafinch" + System.currentTimeMillis();
    deliverTo(reader + "@localhost", "Body search", "a mail about the " + word + " in the garden");
    Store store = mailSession().getStore("imap");
    store.connect(reader, PASSWORD);
    try {
      Folder inbox = store.getFolder("INBOX");
      java.util.List<Integer> found = new java.util.ArrayList<Integer>();
      // the text index service indexes the mail's body text shortly after the delivery
      for (int i = 0; i < 120 && found.isEmpty(); i++) {
        Thread.sleep(1000);
        inbox.open(Folder.READ_ONLY);
        found = serverSearch(inbox, "BODY " + word);
        if (found.isEmpty()) {
          inbox.close(false);
        }
      }
      assertEquals(1, found.size());
      assertEquals("Body search", inbox.getMessage(found.get(0)).getSubject());
      assertEquals(found, serverSearch(inbox, "TEXT " + word));
      inbox.close(false);
    } finally {
      store.close();
    }
  }

  @Test
  @Timeout(120)
  public void searchUnseenListsAnUnreadMail() throws Exception {
    String reader = ownUser("imapunseen", "Mail/inbox");
    String subject = "Unread " + System.currentTimeMillis();
    deliverTo(reader + "@localhost", subject, "nobody read me");
    Store store = mailSession().getStore("imap");
    store.connect(reader, PASSWORD);
    try {
      Folder inbox = store.getFolder("INBOX");
      inbox.open(Folder.READ_ONLY);
      int number = inbox.search(new SubjectTerm(subject))[0].getMessageNumber();
      assertTrue(serverSearch(inbox, "UNSEEN").contains(number), "UNSEEN lists the unread mail");
      assertTrue(!serverSearch(inbox, "SEEN").contains(number), "SEEN does not");
      inbox.close(false);
    } finally {
      store.close();
    }
  }

  // a quoted UTF-8 word (SEARCH CHARSET UTF-8 SUBJECT "Köln"), OR with a negated key, a BODY (structure)
  // fetch, a RENAME into another folder

  @Test
  @Timeout(120)
  public void anUnreadMailIsFoundByAQuotedUtf8WordAndByOrNotAndStaysUnreadAfterABodyFetch() throws Exception {
    String reader = ownUser("imapsearch", "Mail/inbox");
    deliverTo(reader + "@localhost", "Grüße aus Köln", "not read yet");
    Store store = mailSession().getStore("imap");
    store.connect(reader, PASSWORD);
    try {
      Folder inbox = store.getFolder("INBOX");
      inbox.open(Folder.READ_WRITE);
      // JavaMail writes a command's chars as single bytes: these are the UTF-8 bytes of Köln
      String word = new String("Köln".getBytes("UTF-8"), "ISO-8859-1");
      assertEquals(java.util.Arrays.asList(1), serverSearch(inbox, "CHARSET UTF-8 SUBJECT \"" + word + "\""));
      assertEquals(java.util.Arrays.asList(1), serverSearch(inbox, "OR NOT SEEN DELETED"));
      ((com.sun.mail.imap.IMAPFolder) inbox).doCommand(p -> p.command("FETCH 1 BODY", null));
      assertEquals(java.util.Arrays.asList(1), serverSearch(inbox, "UNSEEN"));
      inbox.close(false);
    } finally {
      store.close();
    }
  }

  @Test
  @Timeout(120)
  public void aFolderRenamedIntoAnotherFolderTakesItsNewName() throws Exception {
    String reader = ownUser("imaprename", "Mail/inbox");
    Store store = mailSession().getStore("imap");
    store.connect(reader, PASSWORD);
    try {
      assertTrue(store.getFolder("Old").create(Folder.HOLDS_MESSAGES));
      assertTrue(store.getFolder("Archive").create(Folder.HOLDS_FOLDERS));
      assertTrue(store.getFolder("Old").renameTo(store.getFolder("Archive/New")));
      assertTrue(store.getFolder("Archive/New").exists());
    } finally {
      store.close();
    }
  }

  // the read state is kept

  @Test
  @Timeout(120)
  public void aMailMarkedSeenIsSeenOnTheNextConnection() throws Exception {
    String reader = ownUser("imapseen", "Mail/inbox");
    String subject = "Seen " + System.currentTimeMillis();
    deliverTo(reader + "@localhost", subject, "read me");
    deliverTo(reader + "@localhost", "Not seen", "leave me unread");
    Store store = mailSession().getStore("imap");
    store.connect(reader, PASSWORD);
    try {
      Folder inbox = store.getFolder("INBOX");
      inbox.open(Folder.READ_WRITE);
      inbox.search(new SubjectTerm(subject))[0].setFlag(Flags.Flag.SEEN, true);
      inbox.close(false);
    } finally {
      store.close();
    }
    store = mailSession().getStore("imap");
    store.connect(reader, PASSWORD);
    try {
      Folder inbox = store.getFolder("INBOX");
      inbox.open(Folder.READ_ONLY);
      Message seen = inbox.search(new SubjectTerm(subject))[0];
      Message other = inbox.search(new SubjectTerm("Not seen"))[0];
      assertEquals(java.util.List.of(seen.getMessageNumber()), serverSearch(inbox, "SEEN"));
      assertEquals(java.util.List.of(other.getMessageNumber()), serverSearch(inbox, "UNSEEN"));
      assertTrue(seen.isSet(Flags.Flag.SEEN), "FLAGS has \\Seen");
      assertTrue(!other.isSet(Flags.Flag.SEEN));
      inbox.close(false);
    } finally {
      store.close();
    }
  }

  @Test
  @Timeout(120)
  public void idleReportsAMailDeliveredMeanwhile() throws Exception {
    String reader = ownUser("imapidle", "Mail/inbox");
    Store store = mailSession().getStore("imap");
    store.connect(reader, PASSWORD);
    try {
      final com.sun.mail.imap.IMAPFolder inbox = (com.sun.mail.imap.IMAPFolder) store.getFolder("INBOX");
      inbox.open(Folder.READ_ONLY);
      final java.util.concurrent.CountDownLatch added = new java.util.concurrent.CountDownLatch(1);
      inbox.addMessageCountListener(new javax.mail.event.MessageCountAdapter() {
        public void messagesAdded(javax.mail.event.MessageCountEvent e) {
          added.countDown();
        }
      });
      Thread idler = new Thread(() -> {
        try {
          inbox.idle(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      });
      idler.start();
      Thread.sleep(2000);
      deliverTo(reader + "@localhost", "While idle", "news for the idling client");
      assertTrue(added.await(60, java.util.concurrent.TimeUnit.SECONDS), "IDLE reported the new mail");
      idler.join(10000);
      inbox.close(false);
    } finally {
      store.close();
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
