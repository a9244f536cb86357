package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The way of a new document to the text index: its create event (JMS) reaches the ToTextIndex
 * service, which writes its id into TOTEXTINDEX, and the text index service takes it from there.
 */
public class ToTextIndexServiceTest {

  private static RoiServer server;
  private static ToTextIndexService service;
  private static TextIndexService textIndexService;

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.startContainer();
    // the service starts once the server runs, and writes a second after the last change
    System.setProperty("valdator.roi.server.Started", "true");
    System.setProperty("valdator.roi.lucene.buildindex.MinWaitTime", "1");
    service = new ToTextIndexService();
    service.start();
  }

  @AfterAll
  public static void stop() throws Exception {
    if (textIndexService != null) {
      textIndexService.stop();
    }
    service.stop();
    server.stopContainer();
  }

  private static boolean inToTextIndex(Long id) throws Exception {
    ConnectionUtils cu = new ConnectionUtils();
    try {
      Connection conn = cu.getConnection();
      PreparedStatement pstmt = conn.prepareStatement("select count(*) from TOTEXTINDEX where ID = ?");
      pstmt.setLong(1, id.longValue());
      ResultSet rs = pstmt.executeQuery();
      rs.next();
      boolean found = rs.getInt(1) > 0;
      pstmt.close();
      return found;
    } finally {
      cu.closeConnection();
    }
  }

  @Test
  public void aNewDocumentIsQueuedForTheTextIndexAndTaken() throws Exception {
    SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("ToTextIndexServiceTest");
    FolderObjectClientBean folder = sc.getRootFolder().createPath("ToTextIndexServiceTest/" + System.currentTimeMillis());
    // the service subscribes within a few seconds of its start
    Thread.sleep(5000);
    FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
    facade.setWithTransaction(true);
    facade.setDestinationFolder(folder);
    facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "letter.txt");
    facade.setContentStream(new ByteArrayInputStream("a letter to the index".getBytes("UTF-8")));
    GlobalObjectClientBean file = facade.create();

    boolean queued = false;
    for (int i = 0; i < 60 && !queued; i++) {
      Thread.sleep(500);
      queued = inToTextIndex(file.getId());
    }
    assertTrue(queued);

    // the text index service (it starts once the autoupdate has finished) takes the entry
    System.setProperty("valdator.roi.autoupdate.Finished", "true");
    textIndexService = new TextIndexService();
    textIndexService.start();
    boolean taken = false;
    for (int i = 0; i < 120 && !taken; i++) {
      Thread.sleep(500);
      taken = !inToTextIndex(file.getId());
    }
    assertTrue(taken);
  }
}
