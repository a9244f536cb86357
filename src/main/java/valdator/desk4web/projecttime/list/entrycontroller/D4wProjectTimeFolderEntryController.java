/*
 * Turns a D4wProjectTimeFolderClientBean into a D4wProjectTimeFolderEntryBean, copying the folder
 * name, last modify date and id; unlike the project-time entry controller, it adds no sub-panel
 * tile.
 */
package valdator.desk4web.projecttime.list.entrycontroller;

import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeFolderClientBean;
import valdator.desk4web.projecttime.list.entrybeans.D4wProjectTimeFolderEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wProjectTimeFolderEntryController implements ListEntryControllerInterface {

    public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
        // The cast throws ClassCastException for any other object type, and fillEntryBean passes
        // it on to the caller.
        D4wProjectTimeFolderClientBean projectTimeFolderObject = (D4wProjectTimeFolderClientBean)object;
        D4wProjectTimeFolderEntryBean entryBean = new D4wProjectTimeFolderEntryBean(object);
        entryBean.setName(projectTimeFolderObject.getName());
        entryBean.setDate(projectTimeFolderObject.getLastModifyDate());

        // set id
        entryBean.setId("" + projectTimeFolderObject.getId());

        return entryBean;
    }

}
