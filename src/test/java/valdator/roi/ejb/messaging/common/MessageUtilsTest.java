package valdator.roi.ejb.messaging.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;

/**
 * The object events reach their subscribers through JMS when the transaction that made them
 * commits, and not at all when it is aborted.
 */
public class MessageUtilsTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.startContainer();
    sc = SessionControllerAdmin.getSessionControllerAdmin("MessageUtilsTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  @Test
  public void createEventsArriveAfterCommitOnly() throws Exception {
    final List<Object> created = new CopyOnWriteArrayList<Object>();
    MessageConnectionHolder holder = new MessageUtils().registerSubScriber(new MessageListener() {
      public void onMessage(Message message) {
        try {
          created.add(message.getObjectProperty("value"));
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }, "createObjectListener", false);
    try {
      FolderObjectClientBean base = sc.getRootFolder().createPath("MessageUtilsTest/" + System.currentTimeMillis());

      RoiTransactionHandler rth = new RoiTransactionHandler();
      rth.begin();
      GlobalObjectClientBean aborted = base.createPath("aborted");
      Thread.sleep(500);
      assertFalse(created.contains(aborted.getId()));
      rth.abort();

      GlobalObjectClientBean kept = base.createPath("kept");
      for (int i = 0; i < 50 && !created.contains(kept.getId()); i++) {
        Thread.sleep(100);
      }
      assertTrue(created.contains(kept.getId()));
      assertFalse(created.contains(aborted.getId()));
    } finally {
      new MessageUtils().unregisterSubScriber(holder);
    }
  }
}
