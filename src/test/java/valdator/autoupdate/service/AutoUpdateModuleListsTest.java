package valdator.autoupdate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import valdator.autoupdate.common.UpdateBean;
import valdator.autoupdate.common.UpdateComparator;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.autoupdate.common.UpdateXmlTools;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;

/**
 * The module lists of module Royi shipped in the deploy folder, read and ordered as the two
 * autoupdate phases read them: each versioned step leads to the version of the next one, up to the
 * version the seed has, and every step class is a step of its phase.
 */
public class AutoUpdateModuleListsTest {

  private static Vector read(String modulesDir, String xmlName) throws Exception {
    URL deploy = AutoUpdateModuleListsTest.class.getResource("/deploy");
    UpdateXmlTools xmlTools = new UpdateXmlTools();
    ArrayList files = xmlTools.getUpdateXMLs(new File(deploy.toURI()).getPath() + modulesDir, xmlName);
    Vector beans = xmlTools.parseUpdates(files);
    Collections.sort(beans, new UpdateComparator());
    return beans;
  }

  private static void assertChain(Vector beans, Class<?> stepInterface, String first, String last) throws Exception {
    String expected = first;
    for (Object o : beans) {
      UpdateBean bean = (UpdateBean) o;
      if (!"Royi".equals(bean.getModule())) {
        continue; // the lists of the other modules
      }
      assertTrue(stepInterface.isAssignableFrom(Class.forName(bean.getUpdateClass())), bean.getUpdateClass());
      if (!bean.getVersion().equalsIgnoreCase("Recurring")) {
        assertEquals(expected, bean.getVersion(), bean.getUpdateClass());
        expected = bean.getUpdateToVersion();
      }
    }
    assertEquals(last, expected);
  }

  @Test
  public void databaseStepsLeadFrom421To512() throws Exception {
    assertChain(read("/autoupdateservice.sar/modules/", "AutoUpdateSql.xml"), UpdateModuleInterface.class, "4.2.1", "5.1.2");
  }

  @Test
  public void applicationStepsLeadFrom421To543() throws Exception {
    assertChain(read("/roi.ear/autoupdate/modules/", "AutoUpdateApplication.xml"), UpdateApplicationModuleInterface.class, "4.2.1",
        "5.4.3");
  }
}
