/*
 * Builds one list row bean from an object handed in by the list framework and copies only the
 * object's id into it. Name, date and sort group keep whatever defaults
 * AccessControlEntryObjectEntryBean has.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roiwebui.list.entrybeans.AccessControlEntryObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class AccessControlEntryObjectEntryController implements ListEntryControllerInterface
{

    public AccessControlEntryObjectEntryController()
    {

    }

    /**
     * Throws ClassCastException unless obj is a SuperObjectClientBean. The uncast obj, not the
     * cast reference, is what the bean is constructed with.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        SuperObjectClientBean superObject = (SuperObjectClientBean) obj;
    
        // create objectEntryBean
        AccessControlEntryObjectEntryBean objectEntryBean = new AccessControlEntryObjectEntryBean(obj);
    
        // Concatenating with "" turns the id into its string form; for example, 42 becomes "42".
        objectEntryBean.setId("" + superObject.getId());
    
        return objectEntryBean;
    }
}
