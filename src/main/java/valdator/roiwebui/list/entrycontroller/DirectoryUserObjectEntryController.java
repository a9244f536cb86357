/*
 * Builds a directory-user row bean from a GlobalObjectClientBean by copying its name, last-modify
 * date and id as text. Unlike the directory-group controller, it sets no sort group.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.DirectoryUserObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class DirectoryUserObjectEntryController implements ListEntryControllerInterface
{

    public DirectoryUserObjectEntryController()
    {

    }

    /**
     * Casting obj throws ClassCastException for any input that is not a GlobalObjectClientBean.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
    
        // create objectEntryBean
        DirectoryUserObjectEntryBean objectEntryBean = new DirectoryUserObjectEntryBean(obj);
    
        objectEntryBean.setName(globalObject.getName());
        // Uses the last-modify date here, whereas directory-group rows show their creation date.
        objectEntryBean.setDate(globalObject.getLastModifyDate());
        objectEntryBean.setId("" + globalObject.getId());
    
        return objectEntryBean;
    }
}
