/*
 * Produces a file row bean from a GlobalObjectClientBean with its raw name, its last-modify date
 * and its id converted to text. No sort group or attributes are set.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.FileObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class FileObjectEntryController implements ListEntryControllerInterface
{

    public FileObjectEntryController()
    {

    }

    /**
     * Input that is not a GlobalObjectClientBean fails at the cast with ClassCastException.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
    
        // create objectEntryBean
        FileObjectEntryBean objectEntryBean = new FileObjectEntryBean(obj);
    
        objectEntryBean.setName(globalObject.getName());
        // The row shows when the file was last modified, not when it was created.
        objectEntryBean.setDate(globalObject.getLastModifyDate());
        objectEntryBean.setId("" + globalObject.getId());
    
        return objectEntryBean;
    }
}
