package valdator.roi.ejb.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.exception.RoiException;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Check-out (a private working copy related to the object), check-in (the copy's content and name
 * go onto the object, the copy goes) and cancelling a check-out, as the Object service and CMIS
 * call them; a second check-out and a check-in of an object not checked out are refused (70).
 */
public class CheckOutTest {

  private static RoiServer server;
  private static SessionController sc;
  private static FolderObjectClientBean folder;

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.startContainer();
    sc = SessionControllerAdmin.getSessionControllerAdmin("CheckOutTest");
    folder = sc.getRootFolder().createPath("CheckOutTest/" + System.currentTimeMillis());
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  private static FileObjectClientBean createFile(String name, String content) throws Exception {
    FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
    facade.setWithTransaction(true);
    facade.setDestinationFolder(folder);
    facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    facade.setContentStream(new ByteArrayInputStream(content.getBytes("UTF-8")));
    return (FileObjectClientBean) facade.create();
  }

  private static String read(Long id) throws Exception {
    FileObjectClientBean file = (FileObjectClientBean) sc.getGlobalObjectById(id);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = file.getContentStream()) {
      in.transferTo(out);
    }
    return out.toString("UTF-8");
  }

  private static int code(Exception e) {
    Throwable t = e;
    while (t != null && !(t instanceof RoiException)) {
      t = t.getCause();
    }
    return t == null ? -1 : ((RoiException) t).getErrorCode();
  }

  @Test
  public void checkOutCheckInAndCancel() throws Exception {
    FileObjectClientBean file = createFile("report.txt", "version one");

    GlobalObjectClientBean pwc = file.checkOut(null);
    assertNotNull(pwc);
    assertNotEquals(file.getId(), pwc.getId());
    assertNotEquals(file.getUUID(), pwc.getUUID());
    assertTrue(pwc.isPrivateWorkingCopy());
    assertEquals(file.getId(), pwc.getBelongingObject().getId());
    assertTrue(sc.getGlobalObjectById(file.getId()).isCheckedOut());
    assertEquals(pwc.getId(), sc.getGlobalObjectById(file.getId()).getWorkingCopy().getId());
    assertEquals("version one", read(pwc.getId()));
    assertEquals(1, sc.getGlobalObjectById(file.getId()).getParents().length);

    Exception again = assertThrows(Exception.class, () -> sc.getGlobalObjectById(file.getId()).checkOut(null));
    assertEquals(70, code(again));

    // the copy is changed; the object keeps its content until the check-in
    ((FileObjectClientBean) sc.getGlobalObjectById(pwc.getId()))
        .setContent(new ByteArrayInputStream("version 2".getBytes("UTF-8")));
    assertEquals("version one", read(file.getId()));

    // check-in through the working copy (as CMIS may): its content goes onto the object
    GlobalObjectClientBean checkedIn = sc.getGlobalObjectById(pwc.getId()).checkIn("second", "2.0", true);
    assertEquals(file.getId(), checkedIn.getId());
    assertEquals("version 2", read(file.getId()));
    assertEquals("version 2".length(), ((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getContentSize());
    // the former content is kept as a history version
    assertEquals(1, sc.getGlobalObjectById(file.getId()).getHistoryCount());
    assertNull(sc.getGlobalObjectById(file.getId()).getWorkingCopy());
    assertFalse(sc.getGlobalObjectById(file.getId()).isCheckedOut());
    assertThrows(Exception.class, () -> sc.getGlobalObjectById(pwc.getId()).getName());

    // cancel: the copy goes, the object stays as it was
    GlobalObjectClientBean pwc2 = sc.getGlobalObjectById(file.getId()).checkOut(null);
    ((FileObjectClientBean) pwc2).setContent(new ByteArrayInputStream("dropped".getBytes("UTF-8")));
    sc.getGlobalObjectById(file.getId()).cancelCheckOut();
    assertEquals("version 2", read(file.getId()));
    assertFalse(sc.getGlobalObjectById(file.getId()).isCheckedOut());

    Exception notOut = assertThrows(Exception.class,
        () -> sc.getGlobalObjectById(file.getId()).checkIn(null, null, false));
    assertEquals(70, code(notOut));
    assertNotNull(file.getPWCFolder(sc));
  }
}
