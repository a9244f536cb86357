/*
 * Applies each of two CreateMetaDbBasePath documents only when a matching server folder exists
 * under /valdator/ngos/MetaDb/MAIN_SERVER_MANAGEMENT. BroadCastServer gates the first and
 * DEFAULTSERVER the second, and each check is independent of the other.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_3_8
	implements UpdateApplicationModuleInterface
{

// ---------------------------------------------------------------------------------------
// Fuer ROI Intallation :
//   Java-Klasse : valdator.roi.autoupdate.updates.UpdateApplicationRoyiVersion_4_3_8
// ---------------------------------------------------------------------------------------

    @Override
    public void runUpdate( SessionController sessionController, String deployPath ) throws Exception
    {
		InstallUtil iu = new InstallUtil();

		FolderObjectClientBean focb = null;

		try
		{
			// The cast sits inside the try, so an object at this path that is not a folder is
			// treated like a missing one.
			focb = (FolderObjectClientBean)sessionController.findGlobalObjectByPath( "/valdator/ngos/MetaDb/MAIN_SERVER_MANAGEMENT/BroadCastServer" );
		}
		catch( Exception e )
		{
			// Ordner nicht vorhanden: Dokument wird nicht eingelesen
		}

		if( focb != null )
			iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_3_8//CreateMetaDbBasePath_1.xml" );


		// Resetting is needed so that a folder found by the first lookup cannot let the second
		// document run when the second lookup throws.
		focb = null;

		try
		{
			focb = (FolderObjectClientBean)sessionController.findGlobalObjectByPath( "/valdator/ngos/MetaDb/MAIN_SERVER_MANAGEMENT/DEFAULTSERVER" );
		}
		catch( Exception e )
		{
			// Ordner nicht vorhanden: Dokument wird nicht eingelesen
		}

		if( focb != null )
			iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_3_8//CreateMetaDbBasePath_2.xml" );

    }

}
