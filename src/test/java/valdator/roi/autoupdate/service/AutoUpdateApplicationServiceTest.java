package valdator.roi.autoupdate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.EnvTools;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.server.OwnDatabase;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Phase 2 of the autoupdate as the start runs it (services.properties): once the server is
 * started it runs the steps of the module lists, the XMLs in parseXMLs, the post-start tasks, and
 * then sets valdator.roi.autoupdate.Finished.
 */
public class AutoUpdateApplicationServiceTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    server = OwnDatabase.startContainer("roi_p4_phase2");
    sc = SessionControllerAdmin.getSessionControllerAdmin("AutoUpdateApplicationServiceTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
    System.clearProperty("javax.net.ssl.keyStore");
    System.clearProperty("javax.net.ssl.keyStorePassword");
  }

  private static VersionObjectClientBean version(String module) throws Exception {
    return (VersionObjectClientBean) (Object) sc.getSuperObjectByAttribute(sc, "MODUL", module, false,
        sc.getClassObject(VersionObjectClientBean.CLASS_NAME))[0];
  }

  @Test
  public void stepOfTheStoredVersionRunsThenParseXmlsAndPostStartTasks() throws Exception {
    // a module installed at 5.3.3 (its version object made by the XML object importer, as a
    // module's NewVersion step makes it), whose list has the step of 5.3.3: it moves the library
    // default.js to default/legacy.js
    RoiXMLParser parser = new RoiXMLParser(sc);
    parser.setXmlString("<ObjectList><VersionObject><Name>Modul P4Test</Name><Modul>P4Test</Modul><Version>1.0.0</Version>"
        + "<ApplicationVersion>5.3.3</ApplicationVersion><AddToFolder>/Administration/Version</AddToFolder></VersionObject></ObjectList>");
    new CreateRoiObjectsFromParseObject(sc).create(parser.parse());
    File deploy = new File(System.getProperty("jboss.server.home.dir"), "deploy");
    File list = new File(deploy, "roi.ear/autoupdate/modules/p4test/AutoUpdateApplication.xml");
    list.getParentFile().mkdirs();
    Files.write(list.toPath(), ("<AutoUpdate><Updates><Update><Module>P4Test</Module><Version>5.3.3</Version>"
        + "<UpdateToVersion>5.3.4</UpdateToVersion><UpdateDate>2000/01/01 00:00</UpdateDate>"
        + "<UpdateClass>valdator.roi.autoupdate.updates.UpdateApplicationRoyiVersion_5_3_3</UpdateClass>"
        + "<Description>P4Test</Description></Update></Updates></AutoUpdate>").getBytes(StandardCharsets.UTF_8));
    FolderObjectClientBean libraries = ((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi")).createPath("Scripting/Libraries");
    FileObjectSessionFacade file = new FileObjectSessionFacade(sc);
    file.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "default.js");
    file.setDestinationFolder(libraries);
    file.setContentStream(new ByteArrayInputStream("var legacy = true;".getBytes(StandardCharsets.UTF_8)));
    file.create();

    // an XML to parse at the start: a folder, and the keystore the post-start task SetKeystore
    // hands to the JVM (unless the seed has one)
    File parseXml = new File(deploy, "roi.ear/autoupdate/parseXMLs/P4Test.xml");
    parseXml.getParentFile().mkdirs();
    String keystore = "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control/keystore";
    Files.write(parseXml.toPath(), ("<ObjectList>\n"
        + "<FolderObject><Name>ParsedAtStart</Name><AddToFolder>/valdator/roi</AddToFolder></FolderObject>\n"
        + "<MetaDbPropertyBundleObject><Name>keystore</Name><AddToFolder>/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control</AddToFolder>"
        + "<NoErrorIfExist/></MetaDbPropertyBundleObject>\n"
        + "<MetaDbPropertyEntryObject><Name>KeystorePath</Name><EntryDataType>1</EntryDataType>"
        + "<StringValue>/tmp/p4test.keystore</StringValue><AddToFolder>" + keystore + "</AddToFolder><NoErrorIfExist/></MetaDbPropertyEntryObject>\n"
        + "<MetaDbPropertyEntryObject><Name>KeystorePassword</Name><EntryDataType>1</EntryDataType>"
        + "<StringValue>p4test</StringValue><AddToFolder>" + keystore + "</AddToFolder><NoErrorIfExist/></MetaDbPropertyEntryObject>\n"
        + "</ObjectList>\n").getBytes(StandardCharsets.UTF_8));

    System.clearProperty("valdator.roi.autoupdate.Finished");
    System.setProperty("valdator.roi.server.Started", "true");
    AutoUpdateApplicationService service = new AutoUpdateApplicationService();
    service.setServerHomeEnv("jboss.server.home.dir");
    service.setDeployDirectory("/deploy");
    service.start();
    try {
      for (int i = 0; i < 600 && !ServiceUtils.autoupdateFinished(); i++) {
        Thread.sleep(500);
      }
      assertTrue(ServiceUtils.autoupdateFinished());
    } finally {
      service.stop();
      System.clearProperty("valdator.roi.server.Started");
    }

    // the step of 5.3.3 ran and raised the version; the core (Royi) is at its version already
    assertEquals("5.3.4", version("P4Test").getApplicationVersion());
    assertEquals("5.4.3", version("Royi").getApplicationVersion());
    assertNull(libraries.getItem("default.js"));
    assertNotNull(((FolderObjectClientBean) libraries.getItem("default")).getItem("legacy.js"));
    // the recurring step uploaded the scripting library
    assertNotNull(sc.findGlobalObjectByPath("/valdator/roi/Scripting/Libraries/auto/require.js"));
    // parsed and deleted
    assertNotNull(sc.findGlobalObjectByPath("/valdator/roi/ParsedAtStart"));
    assertFalse(parseXml.exists());
    // the post-start task handed the keystore of MetaDb to the JVM
    MetaDb metaDb = sc.getMetaDbInstance();
    assertEquals(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePath")[0]
        .replace("${HomeDir}", new EnvTools().getHomeDir()), System.getProperty("javax.net.ssl.keyStore"));
    assertEquals(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePassword")[0],
        System.getProperty("javax.net.ssl.keyStorePassword"));
  }
}
