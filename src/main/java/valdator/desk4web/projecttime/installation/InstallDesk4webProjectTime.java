/*
 * Installs the project-time module into the repository within one transaction. It logs in,
 * registers two database object types from XML definitions, and parses a series of XML setup
 * documents for folder structure, version object, pull-down menus, access identifier, status
 * option list, report samples, filter registration and report settings. It then creates the report
 * folders and uploads the report files into them. args[0] and args[1] are user and password and
 * args[2] is the base directory holding the installation and reporting files; main fills these
 * from RoiProperties and a fixed local directory.
 */
package valdator.desk4web.projecttime.installation;

import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class InstallDesk4webProjectTime
{
  /**
   * All work happens in the constructor; failures are printed and not rethrown, so the caller
   * cannot tell whether installation succeeded.
   */
  public InstallDesk4webProjectTime(String[] args)
  {
    RoiTransactionHandler rth = null;
    try
    {
      // The transaction is opened before login and only ended after the last upload. Any exception
      // leaves rth non-null, and the finally block then aborts it.
      rth = new RoiTransactionHandler();
      rth.begin();
      InstallUtil iu = new InstallUtil();
      long time1 = (new Date()).getTime();
      System.err.println("Logge mich ein...");
      SessionController sessionController = null;
      sessionController = iu.newConnect(args[0], args[1]);
      // Created with the new session and not kept; nothing below uses the instance.
      new ImportFileStructure(sessionController);
      // Each XML path is relative to the installation tree and passed through mapPathToOS, while
      // args[2] is given alongside as the base directory.
      iu.createDBObject(sessionController, "D4WPROJECTTIME", args[2], iu.mapPathToOS("/installation/xml/D4wProjectTime.xml"));
      iu.createDBObject(sessionController, "D4WPROJECTTIMEFOLDER", args[2], iu.mapPathToOS("/installation/xml/D4wProjectTimeFolder.xml"));
      iu.parseDocument(sessionController, "/valdator/roi/ProjectTime", args[2], iu.mapPathToOS("/installation/xml/D4wProjectTimeFileStructure.xml"));
      iu.parseDocument(sessionController, "/Administration/Version/Modul desk4web-ProjectTime", args[2], iu.mapPathToOS("/installation/xml/CreateVersionObjectProjectTime.xml"));
      iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/AddPullDownMenuProjectTimeToMyFiles.xml"));
      iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/AddPullDownMenuProjectTimeToFiles.xml"));
      iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/PullDownMenuProjectTimeFolder.xml"));
      iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/NewProjectTimeFolder", args[2], iu.mapPathToOS("/installation/xml/CreateParameterAccessIdentifier.xml"));
      iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/D4wProjectTimeStatusOptionList.xml"));
      iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/D4wProjectTimeReportSample.xml"));
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterEAFilterSettings.xml"));
      iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/CreateProjectTimeReportSettings.xml"));

      RoiFileSystem rfs = new RoiFileSystem(sessionController);
      // Both report folders are created before the uploads below, which target these paths.
      rfs.createFullpath("/valdator/roi/Reports/ProjectTime");
      rfs.createFullpath("/valdator/roi/Reports/ProjectTime/images");
      
      iu.uploadFile(sessionController, args[2] + "/reporting/report/ProjectTimeStandardReport.jrxml", "/valdator/roi/Reports/ProjectTime");
      iu.uploadFile(sessionController, args[2] + "/reporting/report/ProjectTimeSubReport.jasper", "/valdator/roi/Reports/ProjectTime");
      iu.uploadFile(sessionController, args[2] + "/reporting/images/valdator_logo.gif", "/valdator/roi/Reports/ProjectTime/images");            

      // Elapsed wall-clock milliseconds, measured from just before login.
      System.err.println("Ben\u00f6tigte Zeit : " + ((new Date()).getTime() - time1));
      rth.end();
      rth = null;
    } catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("Exception: " + e.getMessage());
    } finally
    {
      try
      {
        if (rth != null)
        {
          rth.abort();
          rth = null;
        }
      } catch (Exception e)
      {
      }
    }
  }

  public static void main(String[] args)
  {
    // Three slots: system user, system password and the installation base directory expected by
    // the constructor.
    String[] myArgs = new String[3];
    RoiProperties rp = new RoiProperties();
    myArgs[0] = rp.getRoiSystemUser();
    myArgs[1] = rp.getRoiSystemPassword();
    // Must point to a directory containing the installation/xml and reporting subfolders used by
    // the constructor.
    myArgs[2] = "c:\\projekte\\cvs\\agorum\\desk4web\\projecttime";
    new InstallDesk4webProjectTime(myArgs);
    System.err.println("install end");
  }
}
