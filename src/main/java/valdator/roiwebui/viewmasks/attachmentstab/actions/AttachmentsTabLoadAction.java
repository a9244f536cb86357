/*
 * Loads the attachment list for a view-mask tab. The first id in the form's comma-separated object
 * ids is resolved to a global object, and an ObjectInfoPathListLoadHelper builds item containers
 * for it. The resulting item list is stored on the form under "attachmentItemList".
 */
package valdator.roiwebui.viewmasks.attachmentstab.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.loadhelper.ObjectInfoPathListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.objectinfo.common.ObjectInfoPathItemContainer;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AttachmentsTabLoadAction implements ViewMaskLoadActionInterface {

	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		// When no object ids are set, nothing is stored on the form; the method returns null on
		// every path.
		if (actionForm.getObjectIds() != null) {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			// Only the first comma-separated token is used, so "17,42" loads object 17. An empty
			// string makes nextElement throw NoSuchElementException, and a non-numeric token makes
			// the Long constructor throw NumberFormatException.
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));
			ObjectInfoPathListLoadHelper listHelper = new ObjectInfoPathListLoadHelper(WebContext.getInstance(request), request);

			ObjectInfoPathItemContainer[] itemContainer = listHelper.getItemContainer(globalObject, false);
			// Starts as an empty list so the form attribute is still set when getItemContainer
			// returns null.
			ArrayList itemList = new ArrayList();
			if (itemContainer != null) {
				itemList = listHelper.getItemList(null, itemContainer, 0, 20000);
			}
			actionForm.setAttribute("attachmentItemList", itemList);
		}
		return null;
	}
}
