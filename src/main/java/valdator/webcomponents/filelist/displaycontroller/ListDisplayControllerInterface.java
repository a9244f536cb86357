package valdator.webcomponents.filelist.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Fills what a list row shows (names, symbols, columns) into its entry bean, when the row is
 * shown.
 */
public interface ListDisplayControllerInterface
{
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception;
}
