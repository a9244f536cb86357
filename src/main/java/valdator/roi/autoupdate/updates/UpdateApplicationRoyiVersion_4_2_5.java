/*
 * Applies thirteen XML documents through InstallUtil.parseDocument in a fixed order. The first
 * four come from the clientexecute subfolder of the 4_2_5 update folder and the remaining nine
 * from its ngoswebservices subfolder. Each call pairs a folder path string with a file resolved
 * against the deploy path. An exception in any call ends the update and skips all later documents.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_2_5 implements UpdateApplicationModuleInterface
{


    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {

        InstallUtil iu = new InstallUtil();

        // ---- createVersionObjects ----

        iu.parseDocument(sessionController, "/Administration/Version/Modul ClientExecute", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//clientexecute/CreateVersionObjectClientExecute.xml");

        // From here on the folder argument can be a MetaDb path under /valdator/ngos/MetaDb rather
        // than an Administration version path.
        iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/valdator/ngos/webservices/providers/ClientExecute",
            deployPath, "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//clientexecute/RegisterClientExecuteWebservices.xml");

        iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/valdator/ngos/clients", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//clientexecute/CreateBasisObjectsClientexecute.xml");

        // This call passes /dummyFolder in lower case, unlike the /DummyFolder used by the later
        // calls; both strings are passed exactly as written.
        iu.parseDocument(sessionController, "/dummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//clientexecute/CreateClientExecuteSettings.xml");

        // The ngoswebservices group opens the same way the clientexecute group does, with its
        // version document under /Administration/Version.
        iu.parseDocument(sessionController, "/Administration/Version/Modul NgOSWebservices", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/CreateVersionObjectNgOSWebservices.xml");

        // This is the only ngoswebservices document given a MetaDb folder path; the seven calls
        // after it all pass /DummyFolder.
        iu.parseDocument(sessionController,
            "/valdator/ngos/MetaDb/valdator/ngos/webservices/beans/CommonRegisteredNgOSBeans", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/RegisterNgOSBaseWebservices.xml");

        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/RegisterItemsWebservices.xml");

        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/RegisterSystemWebservices.xml");

        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/RegisterAdministrationWebservices.xml");

        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/RegisterSerachWebservices.xml");

        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/RegisterEventAssistanceWebservices.xml");

        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/RegisterFilingWebservices.xml");

        // This is the last document of the update, so every earlier registration file has already
        // been parsed when it runs.
        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_5//ngoswebservices/RegisterParseXmlWebservices.xml");

    }
}
