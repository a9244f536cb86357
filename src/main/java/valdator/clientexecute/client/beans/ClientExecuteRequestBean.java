package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of the ClientExecute provider from the local client: the logon user, the MAC addresses of
 * the machine and the parameters of the call (names and values at the same index).
 */
public class ClientExecuteRequestBean extends DynaGenericRequestBean {

  private String logonUser = null;
  private String[] macAddresses = null;
  private String[] parameterNames = null;
  private String[] parameterValues = null;

  public String getLogonUser() {
    return logonUser;
  }

  public void setLogonUser(String logonUser) {
    this.logonUser = logonUser;
  }

  public String[] getMacAddresses() {
    return macAddresses;
  }

  public void setMacAddresses(String[] macAddresses) {
    this.macAddresses = macAddresses;
  }

  public String[] getParameterNames() {
    return parameterNames;
  }

  public void setParameterNames(String[] parameterNames) {
    this.parameterNames = parameterNames;
  }

  public String[] getParameterValues() {
    return parameterValues;
  }

  public void setParameterValues(String[] parameterValues) {
    this.parameterValues = parameterValues;
  }
}
