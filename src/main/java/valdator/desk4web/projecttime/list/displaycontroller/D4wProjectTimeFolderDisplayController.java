/*
 * Fills a project-time folder's list row with the base controller's common values, then only its
 * name and description through fillName and fillDescription inherited from
 * DefaultDisplayController.
 */
package valdator.desk4web.projecttime.list.displaycontroller;

import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wProjectTimeFolderDisplayController extends DefaultDisplayController
{
  /**
   * The base fill runs first so the inherited fill methods find the entry bean and context already
   * set.
   */
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
  {
    super.fillEntryBean(webContext, entryBean);
    fillName();
    fillDescription();
  }
}
