package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.ReloadablePropertyResourceBundle;

/**
 * The settings of the text index. Those kept in MetaDb (MAIN_MODULE_MANAGEMENT/textindexservice/
 * control: textindexenabled, realtimeindexenabled, and syncdata/indexer|search, where
 * UpdateApplicationRoyiVersion_4_6_5 moved them) are read there, with the defaults it gives them; the others come from the bundle "valdator.roi.properties.Lucene"
 * (a system property of the same name overrides an entry). Without a session only the bundle
 * settings can be read.
 */
public class LuceneProperties {

   private static final String BUNDLE = "valdator.roi.properties.Lucene";
   private static final String CONTROL = "MAIN_MODULE_MANAGEMENT/textindexservice/control/";
   private static final String INDEXER = CONTROL + "syncdata/indexer/";
   private static final String SEARCH = CONTROL + "syncdata/search/";

   private SessionController sessionController;
   private ReloadablePropertyResourceBundle property;

   public LuceneProperties() {
      this(null);
   }

   public LuceneProperties(SessionController sessionController) {
      this.sessionController = sessionController;
      property = (ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle(BUNDLE);
   }

   private String getProperty(String key) {
      return System.getProperty(key, property.getString(key));
   }

   private String getMetaDbValue(String key, String defaultValue) {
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

   // ---------------------------------------------------------------------------------------------
   // bundle
   // ---------------------------------------------------------------------------------------------

   /** the text of documents is extracted for the index (TextContentService) */
   public boolean contentIndexEnabled() {
      return Boolean.valueOf(getProperty("valdator.roi.lucene.ContentIndexEnabled")).booleanValue();
   }

   /** the block size of index files kept in the database */
   public int getContentTransferBufferSize() {
      return Integer.parseInt(getProperty("valdator.roi.lucene.ContentTransferBufferSize"));
   }

   /** more objects than this waiting for the index start an index run at once */
   public long getBuildIndexBufferdDocuments() {
      return Long.parseLong(getProperty("valdator.roi.lucene.buildindex.BufferdDocuments"));
   }

   /** seconds after a change before the index run starts */
   public long getBuildIndexMinWaitTime() {
      return Long.parseLong(getProperty("valdator.roi.lucene.buildindex.MinWaitTime"));
   }

   /** seconds after which an index run starts however many changes come in */
   public long getBuildIndexMaxWaitTime() {
      return Long.parseLong(getProperty("valdator.roi.lucene.buildindex.MaxWaitTime"));
   }

   public int getMaxMergeDocs() {
      return Integer.parseInt(getProperty("valdator.roi.lucene.buildindex.MaxMergeDocs"));
   }

   /** the exported index is kept in the file system only (not in the database) */
   public boolean getExportIndexFSOnly() {
      return Boolean.valueOf(getProperty("valdator.roi.lucene.ExportIndexFSOnly")).booleanValue();
   }

   // ---------------------------------------------------------------------------------------------
   // MetaDb
   // ---------------------------------------------------------------------------------------------

   /** the text index is kept (MAIN_MODULE_MANAGEMENT/textindexservice/control/textindexenabled) */
   public boolean indexEnabled() {
      return Boolean.valueOf(getMetaDbValue(CONTROL + "textindexenabled", "true")).booleanValue();
   }

   /** changes go into the index at once (.../textindexservice/control/realtimeindexenabled) */
   public boolean realtimeIndexEnabled() {
      return Boolean.valueOf(getMetaDbValue(CONTROL + "realtimeindexenabled", "true")).booleanValue();
   }

   public int getMergeFactor() {
      return Integer.parseInt(getMetaDbValue(INDEXER + "MergeFactor", "10"));
   }

   public int getMaxFieldLength() {
      return Integer.parseInt(getMetaDbValue(INDEXER + "MaxFieldLength", "100000"));
   }

   public int getMaxDocumentsByTransaction() {
      return Integer.parseInt(getMetaDbValue(INDEXER + "MaxDocumentsByTransaction", "500"));
   }

   public boolean getTextIndexStoreContent() {
      return Boolean.valueOf(getMetaDbValue(INDEXER + "StoreContent", "false")).booleanValue();
   }

   public String getSearchDelims() {
      return getMetaDbValue(SEARCH + "SearchDelims", "( )+-~\"^{}");
   }

   public String getLeftTruncateChars() {
      return getMetaDbValue(SEARCH + "LeftTruncateChars",
            "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,0,1,2,3,4,5,6,7,8,9");
   }

   /** the most hits a search gives, -1 for all */
   public int getTextIndexMaxHits() {
      return Integer.parseInt(getMetaDbValue(SEARCH + "MaxHits", "-1"));
   }
}
