/*
 * Builds mail-filter rows whose name field encodes the filter's sort order ahead of its own name.
 * Ordering rows by that name string therefore follows the filter's configured order. Creation date
 * and id are copied as well, and the web context is attached for the display controller.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roiwebui.list.entrybeans.MailFilterEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class MailFilterListEntryController implements ListEntryControllerInterface
{

    public MailFilterListEntryController()
    {

    }

    /**
     * Throws ClassCastException unless obj is a MailFilterObjectClientBean.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        MailFilterObjectClientBean mailFilter = (MailFilterObjectClientBean) obj;
    
        // create entryBean
        MailFilterEntryBean entryBean = new MailFilterEntryBean(obj);
        // the display controller reads the locale of its columns' texts from it
        entryBean.setWebContext(webContext);
    
        // handle sortorder. add zeros to get an correct sorting
        String sortOrder = "" + mailFilter.getSortorder();
        // Left-pads to ten digits; sort order 42 becomes "0000000042", so text comparison matches
        // numeric order. Values of ten or more characters make addZeros zero or negative and get
        // no padding.
        int addZeros = 10 - sortOrder.length();
        for (int i = 0; i < addZeros; i++)
        {
            sortOrder = "0" + sortOrder;
        }
    
        // For example, order 42 and name "Spam" give "ZZZZZ0000000042_Spam"; every filter gets the
        // same constant prefix.
        entryBean.setName("ZZZZZ" + sortOrder + "_" + mailFilter.getName());
        entryBean.setDate(mailFilter.getCreateDate());
        // Id as text, built with the same "" concatenation as the other controllers.
        entryBean.setId("" + mailFilter.getId());
    
        return entryBean;
    }
}
