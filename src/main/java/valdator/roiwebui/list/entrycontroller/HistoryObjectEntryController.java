/*
 * Creates a history row bean from a GlobalObjectClientBean, filling in the raw name, last-modify
 * date and id as text. Only the bean class separates it from the file and folder controllers.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.HistoryObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class HistoryObjectEntryController implements ListEntryControllerInterface
{

    public HistoryObjectEntryController()
    {

    }

    /**
     * A ClassCastException escapes this method when obj is not a GlobalObjectClientBean.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
    
        // create objectEntryBean
        HistoryObjectEntryBean objectEntryBean = new HistoryObjectEntryBean(obj);
    
        objectEntryBean.setName(globalObject.getName());
        // Last-modify date rather than creation date.
        objectEntryBean.setDate(globalObject.getLastModifyDate());
        objectEntryBean.setId("" + globalObject.getId());
    
        return objectEntryBean;
    }
}
