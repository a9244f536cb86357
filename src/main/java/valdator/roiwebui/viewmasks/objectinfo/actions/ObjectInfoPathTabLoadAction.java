/*
 * Loads the path tab with four lists for the first selected object: its storage area paths, all
 * parent folder paths, the objects it is attached to, and its attachments. Each list comes from
 * its own load helper, which first builds item containers and then turns them into list items for
 * the range 0 to 20000. When a helper returns no containers, that list stays empty instead of
 * null. The lists are stored on the form as allPaths, allParentPaths, allAttachedTo and
 * allAttachments, so the view finds all four attributes whenever an id was given. The returned
 * forward is always null.
 */
package valdator.roiwebui.viewmasks.objectinfo.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.loadhelper.ObjectInfoPathListLoadHelper;
import valdator.roiwebui.list.loadhelper.StorageAreaAllListLoadHelper;
import valdator.roiwebui.list.loadhelper.StorageAreaListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.objectinfo.common.ObjectInfoPathItemContainer;
import valdator.roiwebui.viewmasks.objectinfo.common.StorageAreaAllItemContainer;
import valdator.roiwebui.viewmasks.objectinfo.common.StorageAreaItemContainer;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectInfoPathTabLoadAction implements ViewMaskLoadActionInterface
{
	@Override
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		ActionForward actionForward = null;
		
		if(actionForm.getObjectIds() != null)
		{
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");			
		 
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject =  sessionController.getGlobalObjectById(new Long(objectId));
			
			//StorageAreas
			ArrayList allPathList = new ArrayList();				
			
			// Paths
	  		StorageAreaListLoadHelper loadHelperPaths = new StorageAreaListLoadHelper(WebContext.getInstance(request), request);
			
	  		// The helper both builds the containers and later converts them, so the same instance
	  		// is used for both calls.
	  		StorageAreaItemContainer[] storageAreaItems = loadHelperPaths.getItemContainer(globalObject);
			
			if(storageAreaItems != null)
			{
				// The empty default list is replaced entirely by the helper's result.
				allPathList = loadHelperPaths.getItemList(null, storageAreaItems, 0, 20000);
			}
			
			actionForm.setAttribute("allPaths", allPathList);
			
			// All parent folders
			StorageAreaAllListLoadHelper loadHelperAllPaths = new StorageAreaAllListLoadHelper(WebContext.getInstance(request), request);
			
			ArrayList allParentPathList = new ArrayList();
			
			// Unlike the direct storage area lookup, the parent-folder lookup also needs the
			// session controller.
			StorageAreaAllItemContainer[] storageAreaItemsAll = loadHelperAllPaths.getItemContainer(globalObject, sessionController);
			
			if(storageAreaItemsAll != null)
			{
				allParentPathList = loadHelperAllPaths.getItemList(null, storageAreaItemsAll, 0, 20000);
			}
			
			actionForm.setAttribute("allParentPaths", allParentPathList);
			
		  	// Attached to
  			ObjectInfoPathListLoadHelper loadHelperAttachedTo = new ObjectInfoPathListLoadHelper(WebContext.getInstance(request), request);
  			
  			// The boolean chooses the direction: true here for the "Attached to" list, and false
  			// below for the attachments.
  			ObjectInfoPathItemContainer[] objectInfoAttachedToItems = loadHelperAttachedTo.getItemContainer(globalObject, true);
  			
  			List allAttachedToList = new ArrayList();
  			
  			if(objectInfoAttachedToItems != null)
			{
				allAttachedToList = loadHelperAttachedTo.getItemList(null, objectInfoAttachedToItems, 0, 20000);
			}
  			
  			actionForm.setAttribute("allAttachedTo", allAttachedToList);
  			
  			// Attachments
  			ObjectInfoPathListLoadHelper loadHelperAttachments = new ObjectInfoPathListLoadHelper(WebContext.getInstance(request), request);
  			
  			// The same helper class with false gives the attachment items; a null result leaves
  			// the list below empty.
  			ObjectInfoPathItemContainer[] objectInfoAttachmentItems = loadHelperAttachments.getItemContainer(globalObject, false);
  			
  			List allAttachmentsList = new ArrayList();
  			
  			if(objectInfoAttachmentItems != null)
			{
				allAttachmentsList = loadHelperAttachments.getItemList(null, objectInfoAttachmentItems, 0, 20000);
			}
  			
  			// The last of the four lists is set, completing the attributes the path tab reads.
  			actionForm.setAttribute("allAttachments", allAttachmentsList);
		}
		
		return actionForward;  
	}
}
