package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of ClientExecute.getContextMenu: the menu entries.
 */
public class ContextMenuResponseBean extends DynaGenericResponseBean {

  private ContextMenuEntry[] menuEntries = null;

  public ContextMenuEntry[] getMenuEntries() {
    return menuEntries;
  }

  public void setMenuEntries(ContextMenuEntry[] menuEntries) {
    this.menuEntries = menuEntries;
  }
}
