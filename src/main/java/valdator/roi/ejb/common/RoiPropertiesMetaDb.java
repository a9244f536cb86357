package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * The settings of the server kept in MetaDb (moved there from Roi.properties by
 * UpdateApplicationRoyiVersion_4_6_5, with the defaults it gives them): the mail server, the
 * mail domain, the classes not put into the text index and the adapter reconnect time.
 */
public class RoiPropertiesMetaDb {

   private static final String ROI_CONTROL = "MAIN_MODULE_MANAGEMENT/roi/control/";
   private static final String MAIL = ROI_CONTROL + "mail/";

   private SessionController sessionController;

   public RoiPropertiesMetaDb(SessionController sessionController) {
      this.sessionController = sessionController;
   }

   /** the first value of the entry, defaultValue when it has none */
   private String getValue(String key, String defaultValue) {
      try {
         MetaDb metaDb = sessionController.getMetaDbInstance();
         String[] values = metaDb.getSimplePropertyValue(key);
         if (values != null && values.length > 0 && values[0] != null) {
            return values[0];
         }
      } catch (Exception e) {
         // no such entry
      }
      return defaultValue;
   }

   public String getMailserverHostaddress() {
      return getValue(MAIL + "MailserverHostaddress", "localhost");
   }

   public String getMailserverPort() {
      return getValue(MAIL + "MailserverPort", "25");
   }

   public String getMailserverUser() {
      return getValue(MAIL + "MailserverUser", null);
   }

   /** the password of the mail server user (kept encrypted for "metadb") */
   public String getMailserverPassword() throws Exception {
      return new CryptKeyController().tryDecrypt(getValue(MAIL + "MailserverPassword", null), "metadb",
            sessionController);
   }

   public String getEmailDomain() {
      return getValue(MAIL + "EmailDomain", "localhost");
   }

   /** the class names (comma separated) whose objects are not put into the text index */
   public String getClassnameNotToTextindex() {
      return getValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/totextindex/ClassnameNotToTextindex",
            "AppUserProfileObject,GlobalObject,USERPROFILEOBJECT,PRIMARYUSERPROFILEOBJECT,EXTENDEDUSERPROFILEOBJECT");
   }

   /** milliseconds to wait before an adapter connects again */
   public long getAdapterReconnectTimeOut() {
      return Long.parseLong(getValue(ROI_CONTROL + "AdapterReconnectTimeOut", "5000"));
   }
}
