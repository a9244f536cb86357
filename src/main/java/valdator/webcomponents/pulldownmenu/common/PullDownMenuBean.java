package valdator.webcomponents.pulldownmenu.common;

import java.util.ArrayList;

/**
 * A pull-down menu bar: its main menus ({@link PullDownMainMenuBean}), all its sub menus (for the
 * page to render) and where it is placed.
 */
public class PullDownMenuBean
{
  @SuppressWarnings("rawtypes")
  private ArrayList mainMenus = new ArrayList();
  @SuppressWarnings("rawtypes")
  private ArrayList allMenus = new ArrayList();
  private int menuPosX;
  private int menuPosY;

  @SuppressWarnings("rawtypes")
  public ArrayList getMainMenus()
  {
    return mainMenus;
  }

  @SuppressWarnings("rawtypes")
  public void setMainMenus(ArrayList mainMenus)
  {
    this.mainMenus = mainMenus;
  }

  @SuppressWarnings("rawtypes")
  public ArrayList getAllMenus()
  {
    return allMenus;
  }

  @SuppressWarnings("rawtypes")
  public void setAllMenus(ArrayList allMenus)
  {
    this.allMenus = allMenus;
  }

  public int getMenuPosX()
  {
    return menuPosX;
  }

  public void setMenuPosX(int menuPosX)
  {
    this.menuPosX = menuPosX;
  }

  public int getMenuPosY()
  {
    return menuPosY;
  }

  public void setMenuPosY(int menuPosY)
  {
    this.menuPosY = menuPosY;
  }
}
