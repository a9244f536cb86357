package valdator.webcomponents.filelist.entrybeans;

import valdator.webcomponents.common.WebContext;

/**
 * A row of a file list (an object of a folder).
 */
public class FileListEntryBean extends ListEntryBean
{
  private boolean isFolder = false;
  /** rows sort by group first (folders 0, the others 1) */
  private int sortGroup = 1;
  private WebContext webContext = null;
  /** the URL the row opens */
  private String webAction = null;

  public FileListEntryBean(Object object)
  {
    super(object);
  }

  public boolean getIsFolder()
  {
    return isFolder;
  }

  public void setIsFolder(boolean isFolder)
  {
    this.isFolder = isFolder;
  }

  public int getSortGroup()
  {
    return sortGroup;
  }

  public void setSortGroup(int sortGroup)
  {
    this.sortGroup = sortGroup;
  }

  public WebContext getWebContext()
  {
    return webContext;
  }

  public void setWebContext(WebContext webContext)
  {
    this.webContext = webContext;
  }

  public String getWebAction()
  {
    return webAction;
  }

  public void setWebAction(String webAction)
  {
    this.webAction = webAction;
  }
}
