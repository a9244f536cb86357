package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of ClientExecute.getPortalMenu: the items of the menu.
 */
public class GetPortalMenuResponseBean extends DynaGenericResponseBean {

  private PortalMenuItemBean[] portalMenuItems = null;

  public PortalMenuItemBean[] getPortalMenuItems() {
    return portalMenuItems;
  }

  public void setPortalMenuItems(PortalMenuItemBean[] portalMenuItems) {
    this.portalMenuItems = portalMenuItems;
  }
}
