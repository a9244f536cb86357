package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of the ClientExecute provider: the commands to run, the URL the browser is sent to, and the
 * unique id (MAC address) and logon user of the machine.
 */
public class ClientExecuteResponseBean extends DynaGenericResponseBean {

  private ClientExecuteCommands[] executeCommands = null;
  private String redirectUrl = null;
  private String uniqueId = null;
  private String logonUser = null;

  public ClientExecuteCommands[] getExecuteCommands() {
    return executeCommands;
  }

  public void setExecuteCommands(ClientExecuteCommands[] executeCommands) {
    this.executeCommands = executeCommands;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public void setRedirectUrl(String redirectUrl) {
    this.redirectUrl = redirectUrl;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public String getLogonUser() {
    return logonUser;
  }

  public void setLogonUser(String logonUser) {
    this.logonUser = logonUser;
  }
}
