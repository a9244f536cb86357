/*
 * Works on stored objects instead of XML files and ignores deployPath: it asks the session
 * controller for objects of the ParameterAccessIdentifierClientBean class, then has one
 * ParameterAccessIdentifierUtils create an ACL for each identifier found.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ejb.client.beans.ParameterAccessIdentifierClientBean;
import valdator.roiwebui.ejb.common.ParameterAccessIdentifierUtils;

public class UpdateApplicationRoiWebUIVersion_4_1_15 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		update(sessionController);
	}
	
	private void update(SessionController sessionController) throws Exception {
		
		SuperObjectClientBean[] objects;
		
		// Searches by the name attribute with a null value and false, limited to the class object
		// looked up by ParameterAccessIdentifierClientBean.CLASS_NAME.
		objects = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE,
				null, false, sessionController.getClassObject(ParameterAccessIdentifierClientBean.CLASS_NAME));
		
		// A null result skips the whole step; an empty array runs the loop zero times.
		if (objects != null) {
			ParameterAccessIdentifierUtils utils = new ParameterAccessIdentifierUtils(sessionController);
			
			int j = objects.length;
			int i = 0;
			for (i = 0; i < j; i++)
				if (objects[i] instanceof ParameterAccessIdentifierClientBean) {
					ParameterAccessIdentifierClientBean identifiere = (ParameterAccessIdentifierClientBean) objects[i];
					// The name is printed to stderr before the ACL call, so if
					// createAclForIdentifier throws, the last printed name shows which identifier
					// failed and the rest stay unprocessed.
					System.err.println("CreateAcl for : " + identifiere.getName());
					utils.createAclForIdentifier(identifiere);
				}
		}
		
	}

}
