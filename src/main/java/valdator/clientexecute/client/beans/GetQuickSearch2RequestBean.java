/*
 * Quick-search request that adds one mandator string to the generic request; it stays null unless
 * setMandator is called.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

public class GetQuickSearch2RequestBean extends DynaGenericRequestBean {

  private String mandator = null;

  public String getMandator(){
    return mandator;
  }

  public void setMandator(String mandator){
    this.mandator = mandator;
  }

}
