/*
 * Loads the change-history tab of the object info view for the first object in the form's
 * comma-separated id list. Each history version of that object is wrapped, together with the
 * current object, in an item container. The file list helper turns these containers into display
 * items, which are sorted by date, newest first. The result is stored on the form as
 * historyObjectItemList for the view. When the form has no object ids nothing is loaded, and the
 * method returns null in every case, so it never redirects.
 */
package valdator.roiwebui.viewmasks.objectinfo.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.objectinfo.common.HistoryObjectsItemContainer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListSortHelper;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectInfoChangeHistoryTabLoadAction implements ViewMaskLoadActionInterface 
{
	@Override
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		ActionForward actionForward = null;
		
		if(actionForm.getObjectIds() != null)
		{
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");			
		 
			// Only the first token is used: with ids "12,15" the tab shows the history of object
			// 12. An id string with no tokens at all, such as only commas, makes nextElement throw
			// NoSuchElementException.
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject =  sessionController.getGlobalObjectById(new Long(objectId));
			
			ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
			
			GlobalObjectClientBean[] historyObjects = chu.getHistoryObjects(globalObject);
			
			HistoryObjectsItemContainer[] itemContainer = null;
			
			// When no history comes back, the container array stays null, and that null is what
			// goes to the list helper below.
			if(historyObjects != null)
			{
				int len = historyObjects.length;
				itemContainer = new HistoryObjectsItemContainer[len];
				
				for(int i = 0 ; i < len ; i++)
				{
					itemContainer[i] = new HistoryObjectsItemContainer(historyObjects[i], globalObject, null);
				}
			}
					
			DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
			
			// The containers are handed over with the range 0 to 20000, the same bounds the other
			// object info tabs pass.
			ArrayList itemList = listHelper.getItemList(null, itemContainer, 0, 20000);
			
			ListSortHelper sortHelper = new ListSortHelper();
			
			// sort item list
            sortHelper.performSort(itemList, "date", ListHeaderTitleBean.SORT_DIRECTION_DESC);
				
			// The view reads the sorted list from this form attribute.
			actionForm.setAttribute("historyObjectItemList", itemList);
		}
				
		return null;
	}
}
