/*
 * Loads the notes tab. The first selected object's notes are wrapped in item containers together
 * with the object, turned into list items by a base list helper, and sorted by date, newest first.
 * The sorted list is stored on the form as noteObjectItemList. When the form has no object ids
 * nothing is set and null is returned.
 */
package valdator.roiwebui.viewmasks.objectinfo.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.objectinfo.common.NoteObjectsItemContainer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListSortHelper;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectInfoNotesTabLoadAction implements ViewMaskLoadActionInterface
{
	@Override
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		ActionForward actionForward = null;
		
		if(actionForm.getObjectIds() != null)
		{
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");			
		 
			// Only the first comma-separated id counts; any further ids are ignored.
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject =  sessionController.getGlobalObjectById(new Long(objectId));
			
			NoteObjectsItemContainer[] itemContainer = null;
			
			NoteObjectClientBean[] noteObjects = globalObject.getNotes();
			
			// An empty notes array is treated like null, so the container array stays null when it
			// reaches the list helper.
			if(noteObjects != null && noteObjects.length > 0)
			{				
				int len = noteObjects.length;
				itemContainer = new NoteObjectsItemContainer[len];
				
				for(int i = 0 ; i < len ; i++)
				{
					itemContainer[i] = new NoteObjectsItemContainer(noteObjects[i], globalObject, null);
				}
			}
	  		
			BaseListLoadHelper listHelper = new BaseListLoadHelper(WebContext.getInstance(request), request);
						
			// The list items are built before sorting because the sort helper works on these items
			// by their date column.
			ArrayList itemList = listHelper.getItemList(null, itemContainer, 0, 20000);
			
			ListSortHelper sortHelper = new ListSortHelper();
			
			// sort item list
			sortHelper.performSort(itemList, "date", ListHeaderTitleBean.SORT_DIRECTION_DESC);
			
			// The view reads the notes from this attribute, newest first.
			actionForm.setAttribute("noteObjectItemList", itemList);
		}
		
		return actionForward;
	}
}
