/*
 * Runs a configured script as an action. The request data is converted as in the other handlers,
 * and the "jsAction" script is evaluated with both sessions, the target folder, the data and the
 * given objects. Its return value is wrapped into a property array.
 */
package valdator.filingassistant.v2.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.exceptions.ApiException;
import valdator.filingassistant.v2.common.ScriptCache;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.util.List;
import java.util.Map;

public class JsActionHandler extends ActionHandler {

	@Override
	public PropertyArray action( final Request request, List<BaseObject> objects ) throws ApiException {
		
		SessionController sessionController = request.sessionController;
		
		Map<String, Object> data = convert( sessionController, request.data );
		
		return ScriptCache.wrapArray(ScriptCache.eval(sessionController, request.sessionControllerAdmin, request.folder, data, objects, request.config.getString("jsAction")));
	}
}
