package valdator.roi.ejb.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

/**
 * The settings of the object model, from the bundle "valdator.roi.properties.Roi": the system user
 * the server works as, the guest user, the role delimiter and the names and intervals of the
 * container's services. A system property of the same name overrides an entry.
 */
public class RoiProperties {
   private final static String BUNDLE = "valdator.roi.properties.Roi";
   private ReloadablePropertyResourceBundle property;

   public RoiProperties() {
      property = (ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle(BUNDLE);
   }

   private String getValue(String key) {
      return System.getProperty(key, property.getString(key));
   }

   public String getRoiSystemUser() {
      return getValue("valdator.roi.system.User");
   }

   public String getRoiSystemPassword() {
      return getValue("valdator.roi.system.Password");
   }

   public String getRoiGuestUser() {
      return getValue("valdator.roi.guest.User");
   }

   public String getRoiGuestPassword() {
      return getValue("valdator.roi.guest.Password");
   }

   public String getRoleDelimiter() {
      return getValue("valdator.roi.system.RoleDelimiter");
   }

   /**
    * Milliseconds between two checks whether a session is still connected.
    */
   public int getIsContainerConnectedInterval() {
      return Integer.parseInt(getValue("valdator.roi.system.IsContainerConnectedInterval"));
   }

   public String getUserTransactionJndiName() {
      return getValue("valdator.roi.system.UserTransactionJndiName");
   }

   public String getXMLHeaderForParsedXML() {
      return getValue("valdator.roi.system.XMLHeaderForParsedXML");
   }

   /**
    * The local port the session unlock listener of SessionUnLockService listens on.
    */
   public int getSessionUnlockPort() {
      return Integer.parseInt(getValue("valdator.roi.system.SessionUnlockPort"));
   }
}
