/*
 * Stores the form's object, folder and EA id strings in a shared cache under a newly generated
 * key, and hands that key back on the form so a later request can fetch the ids with it. Only
 * non-empty strings are stored, each under the key followed by its own suffix.
 */
package valdator.roiwebui.actions;

import valdator.commons.cache.GenericCache;
import valdator.roiwebui.actionforms.CollectListItemsActionForm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CollectListItemsAction extends Action {
	public static long uniqueId = 0;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			ActionForward af = null;
			CollectListItemsActionForm actionForm = (CollectListItemsActionForm) form;

			GenericCache gc = GenericCache.getInstance(
					"RoiWebUI.CollectListItemsCache", Integer.MAX_VALUE, 10000,
					1000*60*10);
			// With id 7, for example, the entries are stored as CLI_7_objectIds, CLI_7_folderIds
			// and CLI_7_eaIds.
			String uId = "CLI_" + getUniqueId();
			if (actionForm.getObjectIds() != null &&
					actionForm.getObjectIds().length() > 0) {
				gc.put(uId + "_objectIds", actionForm.getObjectIds());
			}
			if (actionForm.getFolderIds() != null &&
					actionForm.getFolderIds().length() > 0) {
				gc.put(uId + "_folderIds", actionForm.getFolderIds());
			}
			if (actionForm.getEaIds() != null &&
					actionForm.getEaIds().length() > 0) {
				gc.put(uId + "_eaIds", actionForm.getEaIds());
			}
			actionForm.setCollectItemsId(uId);
			af = mapping.findForward("finish");

			return af;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Synchronized on the class, so two concurrent requests cannot receive the same number. The
	 * counter starts at 0 when the class loads, so the first key is CLI_1.
	 */
	public synchronized static long getUniqueId() {
		uniqueId += 1;
		return uniqueId;
	}
}
