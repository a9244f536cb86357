/*
 * Fills an object-info path entry with the default behaviour, then stores the given entry bean
 * through setEntryBean after the superclass fill.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class ObjectInfoPathDisplayController extends DefaultDisplayController {

  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);
    setEntryBean(entryBean);
  }

}
