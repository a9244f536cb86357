package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of ClientExecute.hasParameterAccessIdentifier: the access identifiers asked for.
 */
public class HasParameterAccessIdentifierRequestBean extends DynaGenericRequestBean {

  private String[] identifiers = null;

  public String[] getIdentifiers() {
    return identifiers;
  }

  public void setIdentifiers(String[] identifiers) {
    this.identifiers = identifiers;
  }
}
