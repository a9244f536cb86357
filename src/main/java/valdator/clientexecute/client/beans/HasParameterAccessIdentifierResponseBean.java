package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of ClientExecute.hasParameterAccessIdentifier: whether the user has each identifier (same
 * index).
 */
public class HasParameterAccessIdentifierResponseBean extends DynaGenericResponseBean {

  private boolean[] hasIdentifiers = null;

  public boolean[] getHasIdentifiers() {
    return hasIdentifiers;
  }

  public void setHasIdentifiers(boolean[] hasIdentifiers) {
    this.hasIdentifiers = hasIdentifiers;
  }
}
