package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of ClientExecute.getPortalMenu: the identifier of the menu (e.g. WindowsTrayIconMenu).
 */
public class GetPortalMenuRequestBean extends DynaGenericRequestBean {

  private String identifier = null;

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }
}
