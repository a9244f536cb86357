package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * What UserManager sets on a user: its name, password (clear, or as LM / NT hash from a directory),
 * login aliases and lock state ("1" locked, "0" not); makeUpdateFromUserName: the user's name
 * before a rename.
 */
public class UserManagerBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private String userName;
   private String password;
   private String sambaLMPassword;
   private String sambaNTPassword;
   private String[] aliases;
   private String lockstate;
   private String makeUpdateFromUserName;

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public String getPassword() {
      return password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getSambaLMPassword() {
      return sambaLMPassword;
   }

   public void setSambaLMPassword(String sambaLMPassword) {
      this.sambaLMPassword = sambaLMPassword;
   }

   public String getSambaNTPassword() {
      return sambaNTPassword;
   }

   public void setSambaNTPassword(String sambaNTPassword) {
      this.sambaNTPassword = sambaNTPassword;
   }

   public String[] getAliases() {
      return aliases;
   }

   public void setAliases(String[] aliases) {
      this.aliases = aliases;
   }

   public String getLockstate() {
      return lockstate;
   }

   public void setLockstate(String lockstate) {
      this.lockstate = lockstate;
   }

   public String getMakeUpdateFromUserName() {
      return makeUpdateFromUserName;
   }

   public void setMakeUpdateFromUserName(String makeUpdateFromUserName) {
      this.makeUpdateFromUserName = makeUpdateFromUserName;
   }
}
