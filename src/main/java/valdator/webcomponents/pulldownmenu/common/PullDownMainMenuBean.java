package valdator.webcomponents.pulldownmenu.common;

/**
 * A menu of the bar: its title (text key), its sub menu and where the sub menu opens.
 */
public class PullDownMainMenuBean
{
  private String menuTextKey;
  private PullDownSubMenuBean subMenu;
  private int subMenuPos;

  public String getMenuTextKey()
  {
    return menuTextKey;
  }

  public void setMenuTextKey(String menuTextKey)
  {
    this.menuTextKey = menuTextKey;
  }

  public PullDownSubMenuBean getSubMenu()
  {
    return subMenu;
  }

  public void setSubMenu(PullDownSubMenuBean subMenu)
  {
    this.subMenu = subMenu;
  }

  public int getSubMenuPos()
  {
    return subMenuPos;
  }

  public void setSubMenuPos(int subMenuPos)
  {
    this.subMenuPos = subMenuPos;
  }
}
