package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.server.RoiServer;

/**
 * What a transaction of the server's code does: changes made in it are gone after abort, kept
 * after end, and the ids drawn in an aborted transaction are not handed out again.
 */
public class RoiTransactionHandlerTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.startContainer();
    sc = SessionControllerAdmin.getSessionControllerAdmin("RoiTransactionHandlerTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  @Test
  public void abortUndoesTheChangesEndKeepsThemAndIdsAreNotReused() throws Exception {
    FolderObjectClientBean base = sc.getRootFolder().createPath("RoiTransactionHandlerTest/" + System.currentTimeMillis());

    RoiTransactionHandler rth = new RoiTransactionHandler();
    rth.begin();
    GlobalObjectClientBean aborted = base.createPath("aborted");
    rth.abort();
    assertNull(sc.findGlobalObjectByPath(base.getAnyFolderPath() + "/aborted"));

    rth = new RoiTransactionHandler();
    rth.begin();
    GlobalObjectClientBean kept = base.createPath("kept");
    rth.end();
    assertNotNull(sc.findGlobalObjectByPath(base.getAnyFolderPath() + "/kept"));
    assertTrue(kept.getId().longValue() > aborted.getId().longValue());
  }

  @Test
  public void aThreadWithoutTransactionGetsAnIdOtherThanTheOpenTransactions() throws Exception {
    RoiTransactionHandler rth = new RoiTransactionHandler();
    rth.begin();
    try {
      long[] other = new long[1];
      Thread thread = new Thread(() -> other[0] = RoiTransactionHandler.getTransactionInternalId());
      thread.start();
      thread.join();
      assertNotEquals(RoiTransactionHandler.getTransactionInternalId(), other[0]);
    } finally {
      rth.abort();
    }
  }
}
