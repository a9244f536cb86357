package valdator.webcomponents.pulldownmenu.common;

import java.util.ArrayList;

/**
 * A (sub) menu that opens: its id in the page, its entries ({@link PullDownMenuItemBean}) and
 * its size.
 */
public class PullDownSubMenuBean
{
  private String menuId;
  @SuppressWarnings("rawtypes")
  private ArrayList menuItems;
  private int menuHeight;
  private int menuWidth;

  public String getMenuId()
  {
    return menuId;
  }

  public void setMenuId(String menuId)
  {
    this.menuId = menuId;
  }

  @SuppressWarnings("rawtypes")
  public ArrayList getMenuItems()
  {
    return menuItems;
  }

  @SuppressWarnings("rawtypes")
  public void setMenuItems(ArrayList menuItems)
  {
    this.menuItems = menuItems;
  }

  public int getMenuHeight()
  {
    return menuHeight;
  }

  public void setMenuHeight(int menuHeight)
  {
    this.menuHeight = menuHeight;
  }

  public int getMenuWidth()
  {
    return menuWidth;
  }

  public void setMenuWidth(int menuWidth)
  {
    this.menuWidth = menuWidth;
  }
}
