package valdator.roi.timephasedaction.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import valdator.roi.cron.RoiCronTask;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.server.OwnDatabase;
import valdator.roi.server.RoiServer;

/**
 * A time-phased action set on an object runs once its date has come, through the default cron job
 * of the MetaDb seed (cronjob/control/DefaultTimePhasedActionCron) with the action's settings of
 * the seed (timephasedaction/control/DismantleMail: the attachments of a mail go to its folder).
 */
public class TimePhasedActionCronTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    server = OwnDatabase.startContainer("roi_p4_tpa");
    sc = SessionControllerAdmin.getSessionControllerAdmin("TimePhasedActionCronTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  private static void runDefaultCron() throws Exception {
    String factory = sc.getMetaDbInstance().getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/cronjob/control/DefaultTimePhasedActionCron/Class")[0];
    new RoiCronTask("DefaultTimePhasedActionCron", factory).runTask();
  }

  private static MailObjectClientBean mail(FolderObjectClientBean folder, Date date) throws Exception {
    EmlParser emlParser = new EmlParser(sc);
    emlParser.setDestinationFolder(folder);
    emlParser.setInputStream(EmlParser.class.getResourceAsStream("report.eml"));
    emlParser.setMailStatus("inbox");
    MailObjectClientBean mail = emlParser.doParse();
    emlParser.cleanUp();
    mail.setTimePhasedAction("DismantleMail");
    mail.setTimePhasedActionDate(date);
    return mail;
  }

  @Test
  public void actionRunsOnItsDate() throws Exception {
    FolderObjectClientBean due = sc.getRootFolder().createPath("TimePhasedActionCronTest/due");
    FolderObjectClientBean later = sc.getRootFolder().createPath("TimePhasedActionCronTest/later");
    MailObjectClientBean dueMail = mail(due, new Date(System.currentTimeMillis() - 60000L));
    MailObjectClientBean laterMail = mail(later, new Date(System.currentTimeMillis() + 3600000L));
    // objects changed in the last 10 s are left for a later run
    Thread.sleep(10500);

    runDefaultCron();

    assertTrue(due.hasItem("report.txt"));
    assertEquals(0L, sc.getGlobalObjectById(dueMail.getId()).getTimePhasedActionDate().getTime());
    assertFalse(later.hasItem("report.txt"));
    assertTrue(sc.getGlobalObjectById(laterMail.getId()).getTimePhasedActionDate().getTime() > System.currentTimeMillis());
  }

  @Test
  @Timeout(60)
  public void searchOfTheCronGivesItsConnectionBack() throws Exception {
    // more runs than the pool holds connections (server.db.poolsize 20); a search outside a
    // transaction kept its connection, and the cron job of a running server stopped the whole
    // server within minutes ("No connection available")
    for (int i = 0; i < 25; i++) {
      new TimePhasedActionUtils().findAndRunAction(sc, "DismantleMail");
    }
  }
}
