/*
 * Builds the full path of RemoteRelationObject.xml and passes it to InstallUtil.createDBObject
 * under the name REMOTERELATIONOBJECT. Any failure is printed and rethrown as a plain Exception.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_1 implements UpdateApplicationModuleInterface{
	
	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	
		InstallUtil iu = new InstallUtil();

				
		try{
			
			// createDBObject takes one complete path rather than deployPath separately, so the
			// string is joined here. For example, deployPath /opt/app gives
			// /opt/app/roi.ear/autoupdate/xml/royimodule_application_version_4_9_1/RemoteRelationObject.xml.
			String remoteRelationObject=deployPath+"/roi.ear/autoupdate/xml/"+"royimodule_application_version_4_9_1/"+"RemoteRelationObject.xml";

			iu.createDBObject(sessionController, "REMOTERELATIONOBJECT", "", remoteRelationObject);
		}
		catch(Throwable t){
			
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
