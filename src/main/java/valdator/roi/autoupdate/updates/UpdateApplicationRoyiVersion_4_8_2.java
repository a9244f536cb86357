/*
 * Applies UpdateMaxParallelSearch.xml only when a MetaDb property does not ask for the text index
 * to be exported. A failed property lookup counts as not exporting, and any other failure is
 * printed and rethrown as a plain Exception.
 */
package valdator.roi.autoupdate.updates;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_8_2 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		
		try{

			MetaDb metaDb = sessionController.getMetaDbInstance();

			boolean doExport = false;

			try{
				// new Boolean(String) is true only for "true" in any letter case, so "TRUE" skips
				// the XML while "yes" or null runs it. The empty catch also treats a null or empty
				// result array as false.
				doExport = new Boolean(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/DoExportIndexToFS")[0]).booleanValue();
			}
			catch(Exception e){
			}

			// nur ausfuehren, wenn nicht der Index dauerhaft exportiert werden soll
			if (!doExport)
				iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_2/UpdateMaxParallelSearch.xml");

		}
		catch(Throwable t){

			// Errors are caught as well, and the caller gets a new Exception with only the message
			// and no cause.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
