/*
 * Maps a GlobalObjectClientBean to an access-control-list row bean. The bean carries the object's
 * name, its creation date, its id as text and a fixed sort group of 2, which the list framework
 * then reads to render the row.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.AccessControlListObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class AccessControlListObjectEntryController implements ListEntryControllerInterface
{

    public AccessControlListObjectEntryController()
    {

    }

    /**
     * Any obj that is not a GlobalObjectClientBean fails at the cast with ClassCastException.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
    
        // create objectEntryBean
        AccessControlListObjectEntryBean objectEntryBean = new AccessControlListObjectEntryBean(obj);
    
        objectEntryBean.setName(globalObject.getName());
        // Uses the creation date, not the last-modify date that the file, folder and history
        // controllers use.
        objectEntryBean.setDate(globalObject.getCreateDate());
        objectEntryBean.setId("" + globalObject.getId());
        // Constant 2, the same value that DirectoryGroupObjectEntryController assigns.
        objectEntryBean.setSortGroup(2);
    
        return objectEntryBean;
    }
}
