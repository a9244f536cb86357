/*
 * Turns a MailObjectClientBean into a mail row bean with its name, its sent date and its id as
 * text.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roiwebui.list.entrybeans.MailObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class MailObjectEntryController implements ListEntryControllerInterface
{

    public MailObjectEntryController()
    {

    }

    /**
     * Casting fails with ClassCastException for anything other than a MailObjectClientBean.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        MailObjectClientBean mailObject = (MailObjectClientBean) obj;
    
        // create objectEntryBean
        MailObjectEntryBean objectEntryBean = new MailObjectEntryBean(obj);
    
        objectEntryBean.setName(mailObject.getName());
        // Any date-based display or ordering of this row therefore follows the mail's sent time.
        objectEntryBean.setDate(mailObject.getSentDate()); // instead create
                                                            // date
        objectEntryBean.setId("" + mailObject.getId());
    
        return objectEntryBean;
    }
}
