/*
 * Installs the ClientExecute module into a ROI system inside one transaction. It logs in with the
 * given user and password, then imports a fixed sequence of XML definition files into their target
 * folders, resolving each path against the installation directory. Finally it makes the
 * ClientExecute parameter access identifier public. main supplies the user and password from
 * RoiProperties and passes a fixed directory.
 */
package valdator.clientexecute.server.installation;

import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class InstallClientexecuteServer
{
    private RoiFileSystem rfs = null;

    /**
     * args needs at least three entries: args[0] user, args[1] password, args[2] installation base
     * directory. Errors are printed, not thrown, so a caller cannot tell success from failure.
     */
    public InstallClientexecuteServer(String args[])
    {
        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();
            long time1 = (new Date()).getTime();
            InstallUtil iu = new InstallUtil();
            SessionController sessionController = null;
            sessionController = iu.newConnect(args[0], args[1]);
            new ImportFileStructure(sessionController);
            rfs = new RoiFileSystem(sessionController);
            // The version object is created first; every later document is parsed in the same
            // session and transaction.
            iu.parseDocument(sessionController, "/Administration/Version/Modul ClientExecute", args[2], iu.mapPathToOS("/installation/xml/CreateVersionObjectClientExecute.xml"));
            iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterClientExecuteWebservices.xml"));
            iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/CreateBasisObjectsClientexecute.xml"));
            iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/CreateClientExecuteSettings.xml"));
            iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/CreateClientIntegrationSettings.xml"));
            iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/ClientExecute", args[2], iu.mapPathToOS("/installation/xml/CreateParameterAccessIdentifier.xml"));
            iu.makePAIPublic(sessionController, "ClientExecute");
            // Elapsed time of the whole install in milliseconds.
            System.err.println("Benötigte Zeit : " + ((new Date()).getTime() - time1));
            // rth is cleared only after end() succeeds, so the finally block aborts the
            // transaction exactly when some earlier step threw.
            rth.end();
            rth = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        }
        finally
        {
            try
            {
                if(rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch(Exception exception1) { }
        }
    }

    public static void main(String args[])
    {
        java.lang.String myArgs[] = new java.lang.String[3];
        RoiProperties rp = new RoiProperties();
        myArgs[0] = rp.getRoiSystemUser();
        myArgs[1] = rp.getRoiSystemPassword();
        myArgs[2] = "c:\\projekte\\cvs\\agorum\\clientexecute";
        new InstallClientexecuteServer(myArgs);
        System.err.println("install end");
    }
}
