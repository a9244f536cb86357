/*
 * Fills an address-book list entry: the inherited default filling runs first, and then the
 * inherited fillName and fillDescription helpers add the name and description.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wAddressBookDisplayController extends DefaultDisplayController
{
   

    @Override
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
        super.fillEntryBean(webContext, entryBean);
        fillName();
        
        fillDescription();
    }

}
