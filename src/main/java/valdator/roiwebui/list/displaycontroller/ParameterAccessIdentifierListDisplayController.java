/*
 * Fills parameter access identifier list entries with the default behaviour, then refreshes only
 * the name and description through the inherited fill methods.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class ParameterAccessIdentifierListDisplayController extends DefaultDisplayController {
  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);
    fillName();
    fillDescription();
  }

}
