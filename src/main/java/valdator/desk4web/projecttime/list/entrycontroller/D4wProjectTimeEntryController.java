/*
 * Turns a D4wProjectTimeClientBean into a D4wProjectTimeEntryBean for a file list: the project
 * name becomes the entry name, the last modify date its date and the numeric id its string id. It
 * also puts the project-time tile at index 0 of the right sub-panels, the same tile the
 * search-list display controller uses.
 */
package valdator.desk4web.projecttime.list.entrycontroller;

import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.desk4web.projecttime.list.entrybeans.D4wProjectTimeEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wProjectTimeEntryController implements ListEntryControllerInterface {

    public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean)object;
        D4wProjectTimeEntryBean entryBean = new D4wProjectTimeEntryBean(object);
        entryBean.setName(projectTimeObject.getProjectName());
        entryBean.setDate(projectTimeObject.getLastModifyDate());

        // set id
        entryBean.setId("" + projectTimeObject.getId());

        // set pane jsp tile
        SubPanelsBean subPanel = new SubPanelsBean();
        subPanel.setTileName("/projecttime_module/list/TileSearchListProjectTimeData.jsp");
        entryBean.addSubPanelsRight(0, subPanel); // set projecttime detail_bar to main-display

        return entryBean;
    }

}
