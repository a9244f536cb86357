/*
 * Fills storage-area list entries through the inherited fill. It first clears
 * shouldLoadAttachments so that fill runs with the flag off, then sets the entry bean.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class StorageAreaDisplayController extends DefaultDisplayController
{

    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
        shouldLoadAttachments = false;
        super.fillEntryBean(webContext, entryBean);
        this.setEntryBean(entryBean);
    }

}
