package valdator.roi.ejb.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Deleting an object as the UI and the API do (globalObject.delete(def) with the folder it is
 * deleted from): out of one of its folders only the link goes; with SetExpirationDateInsteadOfDelete
 * the object goes to the trash with an expiration date and comes back with undelete.
 */
public class GlobalObjectEJBTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.startContainer();
    sc = SessionControllerAdmin.getSessionControllerAdmin("GlobalObjectEJBTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  private static void delete(GlobalObjectClientBean obj, FolderObjectClientBean from, boolean toTrash) throws Exception {
    SuperObjectClientBeanDefinition def = obj.getDefinition(sc);
    def.setSystemOption("parentFolderOfDeleteObject", from);
    if (toTrash) {
      def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
    }
    obj.delete(def);
  }

  @Test
  public void deleteFromOneFolderThenToTheTrashAndBack() throws Exception {
    FolderObjectClientBean base = sc.getRootFolder().createPath("GlobalObjectEJBTest/" + System.currentTimeMillis());
    FolderObjectClientBean a = base.createPath("a");
    FolderObjectClientBean b = base.createPath("b");
    GlobalObjectClientBean item = a.createPath("item");
    b.addItem(item);

    delete(item, a, true);
    assertFalse(a.hasItem("item"));
    assertTrue(b.hasItem("item"));
    assertEquals(0L, sc.getGlobalObjectById(item.getId()).getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong());

    delete(sc.getGlobalObjectById(item.getId()), b, true);
    assertFalse(b.hasItem("item"));
    GlobalObjectClientBean trashed = sc.getGlobalObjectById(item.getId());
    assertTrue(trashed.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong() > 0);
    assertTrue(trashed.getExpirationDate().getTime() > System.currentTimeMillis());
    assertEquals(item.getId(), b.getDeletedItems(null)[0].getId());

    trashed.undelete(null);
    assertTrue(b.hasItem("item"));
    assertEquals(0L, sc.getGlobalObjectById(item.getId()).getExpirationDate().getTime());
    assertNull(b.getDeletedItems(null));
  }

  @Test
  public void itemsAreRelatedThroughFolderPathRelationsThatKeepTheName() throws Exception {
    FolderObjectClientBean base = sc.getRootFolder().createPath("GlobalObjectEJBTest/" + System.currentTimeMillis());
    GlobalObjectClientBean item = base.createPath("Item");
    valdator.roi.ejb.client.beans.RelationObjectClientBean[] rel =
        item.getLeftwardRelations(valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean.CLASS_NAME);
    assertEquals(1, rel.length);
    assertEquals(base.getId(), rel[0].getLeftObject().getId());
    assertEquals("item", rel[0].getAttribute("RIGHTOBJECTNAME").getString());
    String[] folderPath = { valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean.CLASS_NAME };
    assertTrue(base.hasRightWardRelationsWithAccess(folderPath));
    assertFalse(item.hasRightWardRelationsWithAccess(folderPath));

    item.setName("Renamed");
    rel = sc.getGlobalObjectById(item.getId())
        .getLeftwardRelations(valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean.CLASS_NAME);
    assertEquals("renamed", rel[0].getAttribute("RIGHTOBJECTNAME").getString());
    assertTrue(base.hasItem("Renamed"));

    // the seeded folders too
    GlobalObjectClientBean files = sc.findGlobalObjectByPath("/valdator/roi/Files");
    assertEquals(1, files.getLeftwardRelations(
        valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean.CLASS_NAME).length);
  }

  @Test
  public void anOldObjectChangedInANewSessionRightAfterItsLastHistoryGetsNoSecondHistory() throws Exception {
    FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
    facade.setWithTransaction(true);
    facade.setDestinationFolder(sc.getRootFolder().createPath("GlobalObjectEJBTest/" + System.currentTimeMillis()));
    facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "old.txt");
    facade.setContentStream(new java.io.ByteArrayInputStream("text".getBytes("UTF-8")));
    Long id = facade.create().getId();
    sc.getGlobalObjectById(id).setCreateDate(new java.util.Date(System.currentTimeMillis() - 3600000L));

    SessionControllerAdmin.getSessionControllerAdmin("GlobalObjectEJBTest-1").getGlobalObjectById(id).setName("old1.txt");
    assertEquals(1, new ChangeHistoryUtils(sc).getHistoryCount(sc.getGlobalObjectById(id)));
    SessionControllerAdmin.getSessionControllerAdmin("GlobalObjectEJBTest-2").getGlobalObjectById(id).setName("old2.txt");
    assertEquals(1, new ChangeHistoryUtils(sc).getHistoryCount(sc.getGlobalObjectById(id)));
  }

  @Test
  public void theXmlNamesTheFolderAndNotTheObjectItself() throws Exception {
    FolderObjectClientBean base = sc.getRootFolder().createPath("GlobalObjectEJBTest/" + System.currentTimeMillis());
    GlobalObjectClientBean item = base.createPath("Item");
    String xml = sc.getGlobalObjectById(item.getId()).getXml();
    assertTrue(xml.contains("<InFolder>" + base.getId() + "</InFolder>"), xml);
    String inPath = xml.substring(xml.indexOf("<InPath>") + 8, xml.indexOf("</InPath>"));
    assertTrue((" " + inPath + " ").endsWith(" " + base.getId() + " "), inPath);
  }
}
