/*
 * Prepares a background-process loader form and forwards to the background process loader action.
 * Object ids come from the collect-list cache entry keyed by collectItemsId, or otherwise from the
 * objectIds transport parameter. Unless CheckObjectExistance is false, each id must resolve
 * through the session controller as a global or an internal object; if one does not, a message box
 * is returned instead. The inherited tabActionForm is replaced on every call and must be set
 * before handleUrlParameters runs.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.pagecontrol.actionforms.BackgroundProcessLoaderActionForm;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BackgroundProcessController extends BaseController
		implements ControllerInterface {

	@Override
	public ActionForward execute(ExecuteActionForm actionForm,
			HttpServletRequest request, ActionMapping mapping) {
		try {
	
			// Must be assigned before handleUrlParameters, which writes the encoded URL parameter
			// string into tabActionForm.
			tabActionForm = new BackgroundProcessLoaderActionForm();
			BackgroundProcessLoaderActionForm backgroundProcessForm = (BackgroundProcessLoaderActionForm)tabActionForm;
			String objectIds = null;
	
			handleUrlParameters(actionForm, null);
	
			String collectItemsId = (String) actionForm.getTransParameters()
					.get("collectItemsId");
			if (collectItemsId != null) {
				GenericCache gc = GenericCache.getInstance(
						"RoiWebUI.CollectListItemsCache", Integer.MAX_VALUE,
						10000, 600000);
				// The cache holds the comma-separated id list under collectItemsId plus the suffix
				// _objectIds, and a cache hit takes precedence over the objectIds transport
				// parameter.
				objectIds = (String) gc.get(collectItemsId + "_objectIds");
			}
	
			if (objectIds == null) {
				objectIds = (String) actionForm.getTransParameters().get(
						"objectIds");
			}
	
			// Existence checking is on by default; any CheckObjectExistance value other than a
			// case-insensitive true turns it off, because Boolean.parseBoolean returns false for
			// it.
			boolean checkExistance = true;
			if (actionForm.getParameters()!=null) {
				String checkExistS = (String) actionForm.getParameters().get(
						"CheckObjectExistance");
				if (checkExistS != null) {
					checkExistance = Boolean.parseBoolean(checkExistS);
				}
			}
	
			if (objectIds != null && checkExistance) {
				SessionController sessionController = (SessionController) WebSessionHelper
						.getSessionController(request);
	
				// Ids are comma-separated, e.g. "12,34" gives two tokens, each parsed as a Long; a
				// non-numeric token throws and ends in the outer catch, which returns null.
				StringTokenizer st = new StringTokenizer(objectIds, ",");
				int len = st.countTokens();
	
				for (int i = 0; i < len; i++) {
					Long id = new Long(st.nextToken());
					try {
						// An id counts as present if the global lookup succeeds or, failing that,
						// the internal lookup does; only when both throw is the NoObjectFound box
						// returned, which stops at the first missing id.
						sessionController.getGlobalObjectById(id);
					} catch (Exception e) {
						try {
							sessionController.getInternalObjectById(id);
						} catch (Exception e2) {
							String tabNumber = (String) actionForm
									.getTransParameters().get("portalTabNumber");
							MsgBoxHelper msgBoxHelper = new MsgBoxHelper(
									request, mapping);
							return msgBoxHelper
									.showControllerMsgBox(
											"valdator.roiwebui.NoObjectFound",
											tabNumber);
						}
					}
				}
			}
			
			String action = (String) actionForm.getParameters().get("Action");
			String message = (String) actionForm.getParameters().get("MessageWindowText");
			
			backgroundProcessForm.setAction(action);
			backgroundProcessForm.setMessage(message);
			
			if (actionForm.getTransParameters().get("portalTabNumber")!=null) {
				backgroundProcessForm.setTabNumber(actionForm.getTransParameters().get("portalTabNumber").toString());
			}
			
			// Redirect is false, so the request is forwarded inside the container, and the path is
			// taken relative to the context.
			ActionForward actionForward = new ActionForward(
					null, "/roiwebui_module/backgroundProcessLoaderAction.do", false, true);						
			
			
			return actionForward;
		} catch (Exception e) {
			// Any failure is logged to standard error and reported as a null forward.
			e.printStackTrace(System.err);
			return null;
		}
	}

}
