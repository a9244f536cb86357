package valdator.roi.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.OwnDatabase;
import valdator.roi.server.RoiServer;

/**
 * The object search on the tables of the classes: conditions on attributes joined in postfix order,
 * sorting, counting; objects in the trash are left out.
 */
public class SearchClassTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    server = OwnDatabase.startContainer("roi_p4_search");
    sc = SessionControllerAdmin.getSessionControllerAdmin("SearchClassTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  private static SearchClass search(boolean countOnly) throws Exception {
    SearchClass search = new SearchClass(sc);
    search.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
    search.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "p4search", false);
    search.setAttributeLIKE(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, "%.TXT", true);
    search.setSearchClauseAND();
    if (countOnly) {
      search.setCountOnly();
    }
    search.setSortSpezification(new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE },
        new int[] { SearchClass.SORT_DESCENDING });
    search.openSearch(GlobalObjectClientBean.CLASS_NAME, "SearchClassTest");
    return search;
  }

  @Test
  public void findsObjectsByAttribute() throws Exception {
    FolderObjectClientBean folder = sc.getRootFolder().createPath("SearchClassTest");
    for (String name : new String[] { "alpha.txt", "beta.txt", "gamma.txt", "delta.doc" }) {
      folder.createPath(name).setDescription(name.startsWith("gamma") ? "other" : "p4search");
    }

    GlobalObjectClientBean[] found = search(false).getItems();
    assertEquals(2, found.length);
    assertEquals("beta.txt", found[0].getName());
    assertEquals("alpha.txt", found[1].getName());
    assertEquals(2, search(true).getSelectCounter());

    // into the trash: no longer found
    SuperObjectClientBeanDefinition def = found[0].getDefinition(sc);
    def.setSystemOption("parentFolderOfDeleteObject", folder);
    def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
    found[0].delete(def);
    found = search(false).getItems();
    assertEquals(1, found.length);
    assertEquals("alpha.txt", found[0].getName());
  }
}
