/*
 * Converts a GlobalObjectClientBean into an attachment row bean that holds only its raw name and
 * its id as text. No date or sort group is set.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.AttachmentEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class AttachmentEntryController implements ListEntryControllerInterface
{

    public AttachmentEntryController()
    {

    }

    /**
     * Casts obj without checking it first, so any other type throws ClassCastException out of this
     * method.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
    
        // create objectEntryBean
        AttachmentEntryBean objectEntryBean = new AttachmentEntryBean(obj);
    
        // Uses the stored name as is, whereas MailAttachmentEntryController asks WebHelper for a
        // display name.
        objectEntryBean.setName(globalObject.getName());
        objectEntryBean.setId("" + globalObject.getId());
    
        return objectEntryBean;
    }
}
