package valdator.webcomponents.pulldownmenu.common;

/**
 * An entry of a menu: its text (key), the parameter identifier of what it opens, whether it is
 * active or a separator, the access to the current folder it needs and its sub menu.
 */
public class PullDownMenuItemBean
{
  private String menuTextKey;
  private String parameterIdentifier;
  private boolean isActive = true;
  private boolean isSeperator = false;
  private String folderAccess;
  private int menuPos;
  private PullDownSubMenuBean subMenu;

  public String getMenuTextKey()
  {
    return menuTextKey;
  }

  public void setMenuTextKey(String menuTextKey)
  {
    this.menuTextKey = menuTextKey;
  }

  public String getParameterIdentifier()
  {
    return parameterIdentifier;
  }

  public void setParameterIdentifier(String parameterIdentifier)
  {
    this.parameterIdentifier = parameterIdentifier;
  }

  public boolean isIsActive()
  {
    return isActive;
  }

  public void setIsActive(boolean isActive)
  {
    this.isActive = isActive;
  }

  public boolean isIsSeperator()
  {
    return isSeperator;
  }

  public void setIsSeperator(boolean isSeperator)
  {
    this.isSeperator = isSeperator;
  }

  public String getFolderAccess()
  {
    return folderAccess;
  }

  public void setFolderAccess(String folderAccess)
  {
    this.folderAccess = folderAccess;
  }

  public int getMenuPos()
  {
    return menuPos;
  }

  public void setMenuPos(int menuPos)
  {
    this.menuPos = menuPos;
  }

  public PullDownSubMenuBean getSubMenu()
  {
    return subMenu;
  }

  public void setSubMenu(PullDownSubMenuBean subMenu)
  {
    this.subMenu = subMenu;
  }
}
