/*
 * Handles property group list entries only through the inherited folder-style fill; the override
 * adds nothing beyond calling the superclass.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class MetaDbPropertyGroupObjectDisplayController extends FolderObjectDisplayController {
	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);

	}
}
