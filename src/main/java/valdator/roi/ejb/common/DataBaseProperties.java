package valdator.roi.ejb.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

/**
 * Settings of the content storage, from the bundle "valdator.roi.properties.DataBase". A system
 * property of the same name overrides an entry.
 */
public class DataBaseProperties {
   private final static String BUNDLE = "valdator.roi.properties.DataBase";
   private ReloadablePropertyResourceBundle property;

   public DataBaseProperties() {
      property = (ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle(BUNDLE);
   }

   private String getValue(String key) {
      return System.getProperty(key, property.getString(key));
   }

   /**
    * How many blocks of a document the ContentEJB keeps in its write-back cache before writing
    * them down.
    */
   public int getContentTransferMaxInMemory() {
      return Integer.parseInt(getValue("valdator.roi.database.ContentTransferMaxInMemory"));
   }

   /**
    * Seconds a cached block lives.
    */
   public int getContentTransferTimeToLiveInMemory() {
      return Integer.parseInt(getValue("valdator.roi.database.ContentTransferTimeToLiveInMemory"));
   }
}
