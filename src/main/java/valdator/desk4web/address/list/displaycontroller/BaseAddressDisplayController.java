/*
 * Extends the default list display controller with a fillEntryBean override that only hands over
 * to the inherited implementation, so entries are filled exactly as the default controller fills
 * them.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class BaseAddressDisplayController extends DefaultDisplayController
{


    @Override
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
        /**
         * Always call the super.fillEntryBean method first.
         */
        super.fillEntryBean(webContext, entryBean);
   
        
       
    }

}
