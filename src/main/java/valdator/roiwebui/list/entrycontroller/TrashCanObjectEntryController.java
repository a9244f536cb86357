/*
 * Builds a trash can list entry from a FolderDeleteRelationObjectClientBean, using the relation's
 * right object for the entry's name and id.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.TrashCanObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class TrashCanObjectEntryController implements ListEntryControllerInterface {
	public TrashCanObjectEntryController() {
	}

	public ListEntryBean fillEntryBean(WebContext context, Object object) throws Exception {
		FolderDeleteRelationObjectClientBean fdrObj = (FolderDeleteRelationObjectClientBean) object;
		GlobalObjectClientBean go= fdrObj.getRightObject();
		// The entry keeps both the right object and the relation; its name is the display name,
		// and no date is set.
		TrashCanObjectEntryBean fileBean= new TrashCanObjectEntryBean(go, fdrObj);
		fileBean.setName(go.getDisplayName());
		
		fileBean.setId(""+go.getId());
		return fileBean;
	}
}
