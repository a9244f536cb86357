/*
 * Fills a metadata property-entry row bean from a GlobalObjectClientBean with its raw name,
 * last-modify date and id as text. The body is the same as the property-bundle controller's except
 * for the bean type.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.MetaDbPropertyEntryObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class MetaDbPropertyEntryObjectEntryController implements ListEntryControllerInterface
{

    public MetaDbPropertyEntryObjectEntryController()
    {

    }

    /**
     * Non-GlobalObjectClientBean input fails at the cast with ClassCastException.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
    
        // create objectEntryBean
        MetaDbPropertyEntryObjectEntryBean objectEntryBean = new MetaDbPropertyEntryObjectEntryBean(obj);
    
        objectEntryBean.setName(globalObject.getName());
        // Last-modify date, as in the other metadata controllers.
        objectEntryBean.setDate(globalObject.getLastModifyDate());
        objectEntryBean.setId("" + globalObject.getId());
    
        return objectEntryBean;
    }
}
