/*
 * Fills search result entries like the default controller, but first assigns mainObject to
 * globalObjectForMetaData before the superclass fill runs, then refreshes the name.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class SearchListDisplayController extends DefaultDisplayController {
	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		globalObjectForMetaData = mainObject;
		super.fillEntryBean(webContext, entryBean);
		fillName();
	}

}
