package valdator.roi.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.agceptit.metadb.client.tools.MetaDbXmlConverter;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.server.OwnDatabase;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The cron jobs of MetaDb cronjob/control as CronJobService starts them at their time: the task of
 * the job's Class with the job's parameters (a job of its own running a script; the seed's user
 * import).
 */
public class RoiCronTaskTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    server = OwnDatabase.startContainer("roi_p4_cron");
    sc = SessionControllerAdmin.getSessionControllerAdmin("RoiCronTaskTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  @Test
  public void javaScriptJobRunsItsScript() throws Exception {
    FolderObjectClientBean roi = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi");
    FileObjectSessionFacade file = new FileObjectSessionFacade(sc);
    file.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "p4cron.js");
    file.setDestinationFolder(roi);
    file.setContentStream(new ByteArrayInputStream(
        "sc.findGlobalObjectByPath('/valdator/roi').createPath('CronJobRan');".getBytes(StandardCharsets.UTF_8)));
    file.create();
    String def = "|MAIN_MODULE_MANAGEMENT (B)\n||cronjob (B)\n|||control (B)\n||||P4TestJs (B)\n"
        + "|||||Class=valdator.roi.cron.JSCronTaskFactory (E)\n|||||CronTime=0 0 1 1 * (E)\n"
        + "|||||ParameterNames=JS (E)\n|||||ParameterValues=/valdator/roi/p4cron.js (E)\n";
    RoiXMLParser parser = new RoiXMLParser(sc);
    parser.setXmlString(new MetaDbXmlConverter().convert(def));
    new CreateRoiObjectsFromParseObject(sc).create(parser.parse());
    assertNull(roi.getItem("CronJobRan"));

    String factory = sc.getMetaDbInstance().getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/cronjob/control/P4TestJs/Class")[0];
    new RoiCronTask("P4TestJs", factory).runTask();

    assertNotNull(roi.getItem("CronJobRan"));
  }

  @Test
  public void userImportJobCreatesTheUserOfItsQueue() throws Exception {
    // the queue of the seed's job UserImport: ${ServerHome}/userqueue
    File queued = new File(System.getProperty("jboss.server.home.dir"), "userqueue/p4import.xml");
    queued.getParentFile().mkdirs();
    Files.write(queued.toPath(), ("<User><Mode>create</Mode><Old/><New><Uid>p4import</Uid><AgorumcoreAccount>1</AgorumcoreAccount>"
        + "<GivenName>Pat</GivenName><SurName>Import</SurName><MailPrimaryAddress>p4import@example.org</MailPrimaryAddress></New></User>")
        .getBytes(StandardCharsets.UTF_8));
    // files written in the last 2 s are left for the next run
    queued.setLastModified(System.currentTimeMillis() - 5000);

    String factory = sc.getMetaDbInstance().getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/cronjob/control/UserImport/Class")[0];
    new RoiCronTask("UserImport", factory).runTask();

    DirectoryUserObjectClientBean user = sc.getUserByName("p4import");
    assertNotNull(user);
    assertEquals("p4import@example.org", user.getEmailUserProfiles()[0].getEmailAddress());
    assertFalse(queued.exists());
  }
}
