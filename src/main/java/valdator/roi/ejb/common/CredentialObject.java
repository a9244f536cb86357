/*
 * Holds one login's credentials and client details in a serializable object. The stored user name
 * may carry a role after a delimiter taken from RoiProperties. getUserName and getRoleName split
 * that stored value. setUserName keeps any existing role and may replace an email-like name with
 * the matching directory user's name. getUserObject resolves the plain user name to a directory
 * user, logging failures and returning null. The remaining members are plain accessors.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.messages.Message;
import valdator.roi.messages.Messages;

import java.io.Serializable;

public class CredentialObject implements Serializable {

  /**
   * Holds either a bare user name or user name, delimiter and role joined; read it through
   * getUserName and getRoleName to get the parts.
   */
  private String userName = null;
  private String roleName = null;
  private String passWord = null;
  private String clearTextPassword = null;
  private boolean useDesEncryption = true;
  private boolean ownDesEncryption = false;
  private boolean notSetNtPassword = false;
  private String modulInfo = null;
  private String clientInfo = null;
  private String ip = null;
  private String mac = null;
  private String aliases[] = null;
  private String credentialManager = null;
  private CheckCredentialInterface checkCredentialInterface = null;
  private ClassBasedAuthInterface authInterface = null;
  private String oldPassword = null;
  private String originalUserName = null;
  private boolean authenticatedByHandler = false;
  private String loginInfo = null;
  private boolean authenticatedExternally;
  /**
   * Used to log failed directory lookups in setUserName and getUserObject.
   */
  private Messages messages = new Messages("CredentialObject");

  public boolean isAuthenticatedByHandler() {
    return authenticatedByHandler;
  }

  public void setAuthenticatedByHandler(boolean authenticatedByHandler) {
    this.authenticatedByHandler = authenticatedByHandler;
  }

  public String getOriginalUserName() {
    return originalUserName;
  }

  public void setOriginalUserName(String originalUserName) {
    this.originalUserName = originalUserName;
  }

  public String getClearTextPassword() {
    return clearTextPassword;
  }
  
  public void setClearTextPassword(String clearTextPassword) {
    this.clearTextPassword = clearTextPassword;
  }
  
  public String getPassWord() {
    return passWord;
  }

  public void setPassWord(String newPassWord) {
    passWord = newPassWord;
  }

  public String getUserName() {
    return getRoleOrUserName("user");
  }
  
  public String getRoleName() {
    return getRoleOrUserName("role");
  }
  
  /**
   * Splits at the first occurrence of the delimiter. With ":" as delimiter, "alice:admin" gives
   * user "alice" and role "admin". The position must be above 0, so ":admin" or a name without the
   * delimiter counts as having no role: the whole value is the user name and the role is null.
   */
  private String getRoleOrUserName(String type) {
    RoiProperties rp = new RoiProperties();
    String delim = rp.getRoleDelimiter();
    
    if(userName != null){
      int roleDelimiterPos = userName.indexOf(delim);
      if(type.equals("user")) {
        if(roleDelimiterPos > 0) {
          return(userName.substring(0, roleDelimiterPos));
        }
        else {
          return userName;
        }
      }else if(type.equals("role")){
        if(roleDelimiterPos > 0) {
          return userName.substring(roleDelimiterPos + 1);
        }
        else {
          return null;
        }
      }
    }
    // Reached when no name is stored or when type is neither "user" nor "role".
    return null; 
  }
  
  /**
   * If a role is already stored, it is kept and only the user part is replaced. For example,
   * "alice:admin" followed by setUserName("bob") gives "bob:admin", with no email lookup.
   */
  public void setUserName(String newUserName) {
    String role = null;
    
    RoiProperties rp = new RoiProperties();
    String delim = rp.getRoleDelimiter();
    
    if(userName != null){
      role = getRoleOrUserName("role");
    }
    if(role != null) {
      userName = newUserName + delim + role;
    }else {
      if(newUserName!=null){
        int atPosition = newUserName.indexOf("@");
        int lastDotPosition = newUserName.lastIndexOf(".");
        DirectoryUserObjectClientBean user = null;
        if(atPosition > 0 && atPosition < lastDotPosition){
          try{
            // A failed lookup is ignored; user stays null and the raw name is stored below.
            user = SessionControllerAdmin.getSessionControllerAdmin("login").getDirectoryUserFromEmailAddress(newUserName);
          }catch(Exception e){
            // kein user mit dieser email
          }
        }
        if(user!=null) {
          try {
            userName = user.getName();
          } catch (Exception e) {
            // When the name cannot be read, the error is logged and userName keeps its previous
            // value.
            messages.log(Message.Level.ERROR, "Error getting Name of user", user, e);
          }
        }else{
          userName = newUserName;
         }
        }else {
          userName = newUserName;
        }
      }
    }

  public boolean getUseDesEncryption() {
    return useDesEncryption;
  }

  public void setUseDesEncryption(boolean useDesEncryption) {
    this.useDesEncryption = useDesEncryption;
  }

  public boolean isOwnDesEncryption() {
    return ownDesEncryption;
  }

  public void setOwnDesEncryption(boolean ownDesEncryption) {
    this.ownDesEncryption = ownDesEncryption;
  }

  public String getModulInfo() {
    return modulInfo;
  }

  public void setModulInfo(String modulInfo) {
    this.modulInfo = modulInfo;
  }

  public String getClientInfo() {
    return clientInfo;
  }

  public void setClientInfo(String clientInfo) {
    this.clientInfo = clientInfo;
  }

  public boolean getNotSetNtPassword() {
    return notSetNtPassword;
  }

  public void setNotSetNtPassword(boolean notSetNtPassword) {
    this.notSetNtPassword = notSetNtPassword;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public String getMac() {
    return mac;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public String[] getAliases() {
    return aliases;
  }

  public void setAliases(String[] aliases) {
    this.aliases = aliases;
  }

  public String getCredentialManager() {
    // Falls back to "roi" while no manager has been set.
    return (credentialManager == null ? "roi" : credentialManager);
  }

  public void setCredentialManager(String credentialManager) {
    this.credentialManager = credentialManager;
  }

  public CheckCredentialInterface getCheckCredentialInterface() {
    return checkCredentialInterface;
  }

  public void setCheckCredentialInterface(
      CheckCredentialInterface checkCredentialInterface) {
    this.checkCredentialInterface = checkCredentialInterface;
  }
  
  public ClassBasedAuthInterface getAuthInterface() {
    return authInterface;
  }

  public void setAuthInterface(ClassBasedAuthInterface authInterface) {
    this.authInterface = authInterface;
  }

  /**
   * @return the oldPassword
   */
  public String getOldPassword() {
    return oldPassword;
  }

  /**
   * @param oldPassword the oldPassword to set
   */
  public void setOldPassword(String oldPassword) {
    this.oldPassword = oldPassword;
  }

  public String getLoginInfo() {
    return loginInfo;
  }

  public void setLoginInfo(String loginInfo) {
    this.loginInfo = loginInfo;
  }

  public boolean isAuthenticatedExternally() {
    return authenticatedExternally;
  }

  public void setAuthenticatedExternally(boolean authenticatedExternally) {
    this.authenticatedExternally = authenticatedExternally;
  }

  /**
   * Looks up by the user part only, so a stored role suffix does not affect the search.
   */
  public DirectoryUserObjectClientBean getUserObject() {
    String userName = getUserName();
    if(userName!=null) {
      try {
        return SessionControllerAdmin.getSessionControllerAdmin("CredentialObject").getUserByName(userName);
      } catch (Exception e) {
        messages.log(Message.Level.ERROR, "Could not get user with the name "+userName, e);
        return null;
      }
    }
    return null;
  }
  
}
