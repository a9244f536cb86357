/*
 * Fills a mailing-list entry: after the base class has filled it, only the inherited fillName and
 * fillDescription steps run.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wAddressMailingListDisplayController extends DefaultDisplayController {

  public D4wAddressMailingListDisplayController() {
    super();
  }

  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);

    fillName();
    fillDescription();
  }
}
