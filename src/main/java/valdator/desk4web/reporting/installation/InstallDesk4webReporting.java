/*
 * Installs the reporting module into the repository inside one transaction. With a connection from
 * args[0] and args[1], it parses XML definitions from the installation directory args[2] against
 * the given repository paths. It then creates the report folder and uploads four report files into
 * it. If an exception occurs, it is printed and the finally block aborts the transaction, because
 * rth is still non-null. main supplies the system user credentials from RoiProperties.
 */
package valdator.desk4web.reporting.installation;

import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class InstallDesk4webReporting
{
    public InstallDesk4webReporting(String[] args)
    {
        // Declared outside the try so the finally block can reach it for abort.
        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();
            InstallUtil iu = new InstallUtil();
            // Start time in milliseconds; the elapsed time is printed once all steps succeed.
            long time1 = new java.util.Date().getTime();

            SessionController sessionController = null;
            sessionController = iu.newConnect(args[0], args[1]);
            ImportFileStructure importFileStructure = new ImportFileStructure(sessionController);

            // Each parseDocument call pairs a repository path with an XML file under args[2],
            // mapped to the operating system's path form.
            iu.parseDocument(sessionController, "/Administration/Version/Modul desk4web-Reporting", args[2], iu.mapPathToOS("/installation/xml/CreateVersionObjectDesk4webReporting.xml"));
            iu.parseDocument(sessionController, "/Administration/Version/Modul desk4web-Reporting", args[2], iu.mapPathToOS("/installation/xml/CreateVersionObjectDesk4webReporting.xml"));
            iu.parseDocument(sessionController, "/DummyMetaDbFolder", args[2], iu.mapPathToOS("/installation/xml/D4wAccessReport.xml"));
            iu.parseDocument(sessionController, "/valdator/roi/webui/Portal/PortalMenu/DefaultMandator/PortalMenu 0100 Administration/1000 AccessReport", args[2], iu.mapPathToOS("/installation/xml/PortalMenuAdministration.xml"));
            
            RoiFileSystem rfs = new RoiFileSystem(sessionController);
            // Creates the target folder path that the four uploads below write into.
            rfs.createFullpath("/agorum/roi/Reports/desk4web");
            
            // The main report is uploaded as .jrxml source, while the three subreports are
            // uploaded as compiled .jasper files.
            iu.uploadFile(sessionController, args[2] + "/installation/reporting/Reports/" + "AccessMainReport.jrxml", "/agorum/roi/Reports/desk4web");
            iu.uploadFile(sessionController, args[2] + "/installation/reporting/Reports/" + "AccessSubReport.jasper", "/agorum/roi/Reports/desk4web");
            iu.uploadFile(sessionController, args[2] + "/installation/reporting/Reports/" + "AccessACLEntrySubReport.jasper", "/agorum/roi/Reports/desk4web");
            iu.uploadFile(sessionController, args[2] + "/installation/reporting/Reports/" + "AccessSubHeadLineReport.jasper", "/agorum/roi/Reports/desk4web");
            
            System.err.println("Benötigte Zeit : " + (new java.util.Date().getTime() - time1));
            rth.end();
            // Clearing rth after end keeps the finally block from aborting a finished transaction.
            rth = null;
        }
        catch (Exception e)
        {
            // The exception is not rethrown, so callers learn of a failure only from the console
            // output.
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        }
        finally 
        {
            try 
            {
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception e)
            {}
        }
    }
        
    private void installDBObjects(SessionController sessionController, String[] args) throws Exception
    {
    }

    public static void main(String[] args)
    {
        // Builds the three arguments the constructor expects: user, password and installation
        // root.
        String[] myArgs = new String[3];
        RoiProperties rp = new RoiProperties();
        myArgs[0] = rp.getRoiSystemUser();
        myArgs[1] = rp.getRoiSystemPassword();
        myArgs[2] = "c:\\projekte\\cvs\\agorum\\desk4web\\reporting";
        InstallDesk4webReporting myObject = new InstallDesk4webReporting(myArgs);
        // Printed whether or not the installation succeeded.
        System.err.println("install end");
    }
}
