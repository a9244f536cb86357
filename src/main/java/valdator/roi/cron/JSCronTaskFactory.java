/*
 * Runs a cron job whose work is a script: the "JS" parameter names a global object by path or id,
 * that object's content string is evaluated as script, and a non-null result is printed. A missing
 * parameter or an unresolved path throws before any script runs.
 */
package valdator.roi.cron;

import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.scripting.EngineContext;

import java.util.Hashtable;

public class JSCronTaskFactory implements RoiCronTaskInterface {

	@Override
	public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception {
		String jsPath = (String)parameters.get("JS");
		if (jsPath == null) {
			throw new Exception("JS parameter is missing");
		}
		
		ContentInterface ci = (ContentInterface)sessionController.findGlobalObjectByPathOrId(jsPath); 
		if (ci == null) {
			throw new Exception("JS not found: " + jsPath);
		}
		EngineContext context = new EngineContext(false, sessionController);
		// The same controller is bound under four names, so a script may use any of them.
		context.put("sessionController", sessionController);
		context.put("sc", sessionController);
		context.put("sessionControllerAdmin", sessionController);
		context.put("sca", sessionController);
		
		Object result = context.eval(ci.getContentString());
		
		if (result != null) {
			System.out.println("JSConTaskFactory result: " + result);
		}
		
	}

}
