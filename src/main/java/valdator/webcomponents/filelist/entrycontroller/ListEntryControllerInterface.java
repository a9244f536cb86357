package valdator.webcomponents.filelist.entrycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Makes the entry bean of a list row for an object.
 */
public interface ListEntryControllerInterface
{
  public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception;
}
