/*
 * Describes one tab of an edit mask for the view: its name, number, text key, title and
 * parameters. It also reports whether it is active or the last tab, working both out from the
 * EditMaskActionForm it was given. getIsActive and getIsLastTab read that form, so
 * setEditMaskActionForm must be called before either is used.
 */
package valdator.roiwebui.editmasks.beans;

import valdator.roiwebui.editmasks.actionforms.EditMaskActionForm;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;

import org.apache.struts.action.ActionForm;

public class TabInfoBean extends ActionForm
{
  private String tabName = null;
  private boolean isActiveTab = false;
  private EditMaskActionForm editMaskActionForm = null;
  private int tabNumber = -1;
  private int reverseTabNumber = -1;
  private String tabTextKey = null;
  private String tabTile = null;
  private ParameterBean parameterBean = null;

  public void setTabName (String tabName)
  {
    this.tabName = tabName;
  }

  public String getTabName ()
  {
    // The result always has the prefix "Tab_". With no name set, the number is used instead, so
    // tab 3 gives "Tab_3", while a tab named "Files" gives "Tab_Files".
    String prefix = "Tab_";
    if (tabName == null || tabName.length () == 0)
      return prefix + tabNumber;
    else
      return prefix + tabName;
  }

  public void setEditMaskActionForm (EditMaskActionForm editMaskActionForm)
  {
    this.editMaskActionForm = editMaskActionForm;
  }

  public boolean getIsActiveTab ()
  {
    return isActiveTab;
  }

  public void setIsActiveTab (boolean isActiveTab)
  {
    this.isActiveTab = isActiveTab;
  }

  /**
   * Computed from the form's current tab position, independent of the stored isActiveTab flag. The
   * two can therefore disagree.
   */
  public boolean getIsActive ()
  {
    if (editMaskActionForm.getTabPosition () == tabNumber)
      return true;
    else
      return false;
  }

  public String getTabTextKey ()
  {
    return tabTextKey;
  }

  public void setTabTextKey (String tabTextKey)
  {
    this.tabTextKey = tabTextKey;
  }

  public int getTabNumber ()
  {
    return tabNumber;
  }

  public void setTabNumber (int tabNumber)
  {
    this.tabNumber = tabNumber;
  }

  public boolean getIsLastTab ()
  {
    // Compares the tab number against the form's tab count minus one, so with four tabs only tab
    // number 3 counts as last.
    if (editMaskActionForm.getTabs ().size () - 1 == tabNumber)
      return true;
    else
      return false;
  }

  public String getTabTile ()
  {
    return tabTile;
  }

  public void setTabTile (String tabTile)
  {
    this.tabTile = tabTile;
  }

  public int getReverseTabNumber ()
  {
    // Derived as 100 minus the tab number, so tab 2 gives 98 and lower tab numbers get higher
    // values.
    return 100 - tabNumber;
  }

  /**
   * @return Returns the parameterBean.
   */
  public ParameterBean getParameterBean ()
  {
    return parameterBean;
  }

  /**
   * @param parameterBean The parameterBean to set.
   */
  public void setParameterBean (ParameterBean parameterBean)
  {
    this.parameterBean = parameterBean;
  }
}
