/*
 * Applies MetaDb-Samples.xml, where a failure aborts the update, then tries MetaDb-Rename.xml,
 * where a failure is only reported on stdout so the update still completes normally.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_9 implements UpdateApplicationModuleInterface{
	 @Override
	    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

	        InstallUtil iu = new InstallUtil();
	        try{
	        	iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_9/MetaDb-Samples.xml");
	        }catch(Exception e){
	        	e.printStackTrace();
	        	// The same exception is rethrown, so the caller keeps its type and trace. Errors
	        	// are not caught here and propagate past the rename step too.
	        	throw e;
	        }

	        // Versuchen die MetaDb.xml umzubenennen. Hier ist der Fehler egal.
	        try{
	        	iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_9/MetaDb-Rename.xml");
	        }catch(Exception e){
	        	// Nicht loggen. Siehe oben.
	        	System.out.println("UpdateApplicationRoyiVersion_4_9_9: Nothing renamed");
	        }
	    }
}
