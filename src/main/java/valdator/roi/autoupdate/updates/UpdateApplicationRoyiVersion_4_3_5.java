/*
 * Applies a fixed sequence of XML install documents from the version's autoupdate directory under
 * deployPath, then uploads a bundled driver archive into the repository. runUpdate parses the six
 * documents through one InstallUtil in the listed order and only afterwards calls uploadFile.
 * uploadFile resolves the target folder by path and creates the file object through a
 * FileObjectSessionFacade.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;

public class UpdateApplicationRoyiVersion_4_3_5
	implements UpdateApplicationModuleInterface
{

// ---------------------------------------------------------------------------------------
// Fuer ROI Intallation :
//   Java-Klasse : valdator.roi.autoupdate.updates.UpdateApplicationRoyiVersion_4_3_5
// ---------------------------------------------------------------------------------------

    @Override
    public void runUpdate( SessionController sessionController, String deployPath ) throws Exception
    {
		InstallUtil iu = new InstallUtil();
		// Each parse runs only after the previous one returned; an exception stops the run,
		// leaving later documents unread and the archive not uploaded.
		iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_3_5/" + "/CreateMetaDbBasePath.xml" );
		iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_3_5/" + "/Locations.xml" );
		iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_3_5/" + "/MetaDbUser.xml" );
		iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_3_5/" + "/Printer.xml" );
		iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_3_5/" + "/MetaDbModules.xml" );
		iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_3_5/" + "/PrintFolders.xml" );

        // The archive path is built from deployPath directly, so deployPath /opt/app gives
        // /opt/app/roi.ear/autoupdate/xml/royimodule_application_version_4_3_5/GenericAdobeDriver.zip.
        uploadFile( sessionController, deployPath + "/roi.ear/autoupdate/xml/" + "royimodule_application_version_4_3_5/" + "GenericAdobeDriver.zip", "/valdator/roi/dynaclientactions/printer/drivers/adobe-generic" );
    }


    private void uploadFile( SessionController sessionController, String fromFile, String toFolder ) throws Exception
    {
        File file = new File( fromFile );

        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath( toFolder );
        FileObjectSessionFacade fileSF = new FileObjectSessionFacade( sessionController );
        fileSF.setWithTransaction( true );
        // The new object's name is the file's last path segment, GenericAdobeDriver.zip here.
        fileSF.setAttribute( GlobalObjectClientBean.NAME_ATTRIBUTE, file.getName() );
        fileSF.setDestinationFolder( folder );
        FileInputStream fis = new FileInputStream( file );
        fileSF.setContentStream( fis );
        // create runs after name, destination folder and content stream are set on the facade, in
        // the transactional mode switched on above.
        fileSF.create();
    }

}
