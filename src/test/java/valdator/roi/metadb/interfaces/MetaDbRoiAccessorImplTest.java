package valdator.roi.metadb.interfaces;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.server.RoiServer;

/**
 * MetaDb entries written as objects below /valdator/ngos/MetaDb (MetaDbUtils) and read through
 * MetaDb with the roi accessor (the cached tree): a new entry, a changed value, a string array, the
 * bundle listed, names without case, ${USERNAME} left for the readers.
 */
public class MetaDbRoiAccessorImplTest {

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

  @Test
  public void entriesWrittenAreReadThroughTheAccessor() throws Exception {
    SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("MetaDbRoiAccessorImplTest");
    MetaDb metaDb = sc.getMetaDbInstance();
    // the seed's bundles of several .def files are merged: roi/control of roi-services.def and of
    // roiprotocols.def
    assertEquals("true", metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/pathdate/Active")[0]);
    assertEquals("changeit",
        metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePassword")[0]);

    String bundle = "MAIN_MODULE_MANAGEMENT/p3test/b" + System.currentTimeMillis();
    MetaDbUtils mdbu = new MetaDbUtils(sc);

    mdbu.setMetaDbEntry(bundle, "Color", 1L, "blue");
    assertEquals("blue", metaDb.getSimplePropertyValue(bundle + "/Color")[0]);
    assertEquals("blue", metaDb.getSimplePropertyValue(bundle.toLowerCase() + "/COLOR")[0]);

    mdbu.setMetaDbEntry(bundle, "Color", 1L, "red");
    assertEquals("red", metaDb.getSimplePropertyValue(bundle + "/Color")[0]);

    mdbu.setMetaDbEntry(bundle, "Sizes", 64L, new String[] {"S", "M", "L"});
    assertArrayEquals(new String[] {"S", "M", "L"}, metaDb.getSimplePropertyValue(bundle + "/Sizes"));
    assertTrue(Arrays.asList(metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/p3test"))
        .contains(bundle.substring(bundle.lastIndexOf('/') + 1)));
    assertNull(mdbu.findByPath(bundle + "/Missing"));

    // ${USERNAME} comes back raw: the readers replace it with the user connected (MetaDb is read
    // through the system session).
    mdbu.setMetaDbEntry(bundle, "Start", 1L, "/home/${USERNAME}/MyFiles");
    assertEquals("/home/${USERNAME}/MyFiles", metaDb.getSimplePropertyValue(bundle + "/Start")[0]);

    // MetaDbSuperCache forgets a key it had remembered as missing once the entry is made
    assertNull(valdator.roi.ejb.common.MetaDbSuperCache.getSimplePropertyValue(sc, bundle + "/Late"));
    mdbu.setMetaDbEntry(bundle, "Late", 1L, "now");
    assertEquals("now", valdator.roi.ejb.common.MetaDbSuperCache.getSimplePropertyValue(sc, bundle + "/Late"));
    // the first start's seed keys are not remembered as missing (looked up during the import)
    assertTrue(valdator.roi.ejb.mbeans.PathDateService.isActive(sc));

    // a bundle added directly to the MetaDb root (a plain folder) reaches the cache too
    String top = "P3TEST_" + System.currentTimeMillis();
    mdbu.setMetaDbEntry(top, "Key", 1L, "value");
    assertEquals("value", metaDb.getSimplePropertyValue(top + "/Key")[0]);
  }
}
