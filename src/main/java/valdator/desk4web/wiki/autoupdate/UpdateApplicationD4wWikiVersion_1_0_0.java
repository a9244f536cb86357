/*
 * Update step that feeds one XML file from the deployed autoupdate folder to
 * InstallUtil.parseDocument, aimed at the WikiView access-identifier parameter path with an empty
 * second argument.
 */
package valdator.desk4web.wiki.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationD4wWikiVersion_1_0_0 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		// The XML path is built by appending to deployPath, so deployPath must name the directory
		// that holds roi.ear.
		InstallUtil iu = new InstallUtil();

		// update the WikiView Access-Identifier
		iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/WikiView", "", deployPath + "/roi.ear/autoupdate/xml/d4wwikimodule_application_version_1_0_0/UpdateParameterAccessIdentifier.xml");

	}

}
