/*
 * Renders a property bundle entry exactly like a folder, with name and description; the override
 * only delegates to FolderObjectDisplayController.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class MetaDbPropertyBundleObjectDisplayController extends FolderObjectDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {		
		super.fillEntryBean(webContext, entryBean);
	}	
}
