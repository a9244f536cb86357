/*
 * Fills a directory-group row bean from a GlobalObjectClientBean with its name, creation date, id
 * as text and sort group 2. The code matches AccessControlListObjectEntryController except for the
 * bean type it creates.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.DirectoryGroupObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class DirectoryGroupObjectEntryController implements ListEntryControllerInterface
{

    public DirectoryGroupObjectEntryController()
    {

    }

    /**
     * Expects a GlobalObjectClientBean; any other type fails at the cast.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
    
        // create objectEntryBean
        DirectoryGroupObjectEntryBean objectEntryBean = new DirectoryGroupObjectEntryBean(obj);
    
        objectEntryBean.setName(globalObject.getName());
        objectEntryBean.setDate(globalObject.getCreateDate());
        objectEntryBean.setId("" + globalObject.getId());
        // Fixed sort group, shared with the access-control-list rows.
        objectEntryBean.setSortGroup(2);
    
        return objectEntryBean;
    }
}
