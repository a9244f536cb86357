/*
 * Fills a folder entry's name and description after the inherited fill step; no other display
 * values are set here.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class FolderObjectDisplayController extends DefaultDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {		
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillDescription();
	}
}
