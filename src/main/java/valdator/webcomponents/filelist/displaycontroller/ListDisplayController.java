package valdator.webcomponents.filelist.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Base of the display controllers: remembers the entry bean it fills.
 */
public abstract class ListDisplayController implements ListDisplayControllerInterface
{
  protected ListEntryBean entryBean = null;
  /** the web context of the row being filled (set by the subclasses' fillEntryBean) */
  protected WebContext webContext = null;

  public void setEntryBean(ListEntryBean entryBean)
  {
    this.entryBean = entryBean;
  }

  public abstract void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception;
}
