package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * What the server answers to a login: its time and the name of the user logged in.
 */
public class InitSessionReturnBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private long serverTime;
   private String userName;

   public long getServerTime() {
      return serverTime;
   }

   public void setServerTime(long serverTime) {
      this.serverTime = serverTime;
   }

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }
}
