/*
 * Builds a path row from an ObjectInfoBean. The entry bean wraps the info's
 * GlobalObjectClientBean, the id and name come from the info bean itself, and the folder flag
 * comes from the global object.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.roiwebui.list.entrybeans.ObjectInfoPathEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class ObjectInfoPathEntryController implements ListEntryControllerInterface
{

    public ObjectInfoPathEntryController()
    {

    }

    /**
     * Requires an ObjectInfoBean; any other input fails at the cast.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        ObjectInfoBean objectInfo = (ObjectInfoBean) obj;
        // The bean is built around this global object rather than around obj, as the other
        // controllers do. A null global object would make getIsFolder throw NullPointerException
        // further down.
        GlobalObjectClientBean globalObject = objectInfo.getGlobalObject();
    
        // create objectEntryBean
        ObjectInfoPathEntryBean objectEntryBean = new ObjectInfoPathEntryBean(globalObject);
    
        objectEntryBean.setObjectInfo(objectInfo);
        // The id is passed as the info bean returns it, without the "" conversion the other
        // controllers apply.
        objectEntryBean.setId(objectInfo.getId());
        objectEntryBean.setName(objectInfo.getName());
        objectEntryBean.setIsFolder(globalObject.getIsFolder());
    
        return objectEntryBean;
    }
}
