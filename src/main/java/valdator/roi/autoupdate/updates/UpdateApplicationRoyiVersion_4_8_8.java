/*
 * Applies NoteRecipientRelationObject.xml through InstallUtil.parseDocument under the caller's
 * deploy path.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_8_8 implements UpdateApplicationModuleInterface{
	
	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	
		InstallUtil iu = new InstallUtil();

				
		try{
			
			iu.parseDocument(sessionController,"/DummyFolder", deployPath,	"/roi.ear/autoupdate/xml/royimodule_application_version_4_8_8/NoteRecipientRelationObject.xml" );
			
		}
		catch(Throwable t){
			
			// Catching Throwable also traps Errors. The caller receives a new Exception holding
			// only the message, while the full trace is printed to stderr.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
