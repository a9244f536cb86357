/*
 * Builds the full path of GenericAttaRelationObject.xml and hands it to InstallUtil.createDBObject
 * under the name GENERICATTARELATIONOBJECT. Failures are printed and rethrown as a plain
 * Exception.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_3 implements UpdateApplicationModuleInterface{
	
	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();

		try{
			// deployPath is joined directly with the fixed relative path. A trailing slash in
			// deployPath therefore yields a double slash, for example /opt/app/ gives
			// /opt/app//roi.ear/....
			String genericAttaRelationObject=deployPath+"/roi.ear/autoupdate/xml/"+"royimodule_application_version_4_9_3/"+"GenericAttaRelationObject.xml";

			iu.createDBObject(sessionController, "GENERICATTARELATIONOBJECT", "", genericAttaRelationObject);
		}
		catch(Throwable t){
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
