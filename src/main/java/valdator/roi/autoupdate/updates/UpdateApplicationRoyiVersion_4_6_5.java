/*
 * Migrates settings for the 4.6.5 update. runUpdate parses a settings XML, moves the mail folder
 * from roiwebui/control into roi/control, and parses a mail settings XML. It then copies a series
 * of values from the Roi properties bundle into MetaDb string entries and strips each key from the
 * deployed Roi.properties. Last, it rewrites the time-phased action demo's SetToClassNames
 * parameter in place. movePropertyIntoMetaDb works out each value and passes it to
 * createMetaDbEntry, which builds the entry through a session facade. Every step uses the one
 * SessionController passed in, and any uncaught exception stops the steps after it.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.FileTools;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class UpdateApplicationRoyiVersion_4_6_5 implements UpdateApplicationModuleInterface {

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

    InstallUtil iu = new InstallUtil();
    // Parse roi settings folder
    iu.parseDocument(sessionController, "/DummyFolder", deployPath,
        "/roi.ear/autoupdate/xml/royimodule_application_version_4_6_5/CreateRoiSettings.xml");

    // Move mail settings from roiwebui folder to roi settings folder
    FolderObjectClientBean toFolder = (FolderObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control");
    // Both folder lookups are cast to FolderObjectClientBean, so a path that resolves to another
    // kind of object fails here with a ClassCastException before anything is moved.
    FolderObjectClientBean fromFolder = (FolderObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiwebui/control");
    GlobalObjectClientBean mailSettings = sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiwebui/control/mail");

    // The mail entry is attached to roi/control before it is detached from roiwebui/control, and
    // the mail settings XML is parsed only after this move.
    toFolder.addItem(mailSettings);
    fromFolder.removeItem(mailSettings);

    // Parse roi mail settings
    iu.parseDocument(sessionController, "/DummyFolder", deployPath,
        "/roi.ear/autoupdate/xml/royimodule_application_version_4_6_5/CreateRoiMailSettings.xml");

    // Move properties to meta db
    movePropertyIntoMetaDb("valdator.roi.default.UserDefaultLanguage",
        "MAIN_MODULE_MANAGEMENT/roi/control", "DefaultLanguage", "de", sessionController);
    movePropertyIntoMetaDb("valdator.roi.system.default.EmailDomain",
        "MAIN_MODULE_MANAGEMENT/roi/control/mail", "EmailDomain", "localhost", sessionController);
    movePropertyIntoMetaDb("valdator.roi.mail.default.MailserverHostaddress",
        "MAIN_MODULE_MANAGEMENT/roi/control/mail", "MailserverHostaddress", "localhost",
        sessionController);
    movePropertyIntoMetaDb("valdator.roi.mail.default.MailserverPort",
        "MAIN_MODULE_MANAGEMENT/roi/control/mail", "MailserverPort", "25", sessionController);
    // The default is one comma-separated string, not a list, so it is stored as a single string
    // entry like every other value here.
    movePropertyIntoMetaDb(
        "valdator.roi.textindex.ClassnameNotToTextindex",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/totextindex",
        "ClassnameNotToTextindex",
        "AppUserProfileObject,GlobalObject,USERPROFILEOBJECT,PRIMARYUSERPROFILEOBJECT,EXTENDEDUSERPROFILEOBJECT",
        sessionController);
    // After Java unescaping, the stored default is the nine characters < > ? / \ : " * |.
    movePropertyIntoMetaDb("valdator.roi.system.NotAllowedNameChars",
        "MAIN_MODULE_MANAGEMENT/roi/control/", "NotAllowedNameChars", "<>?/\\:\"*|",
        sessionController);
    movePropertyIntoMetaDb("valdator.roi.system.NameEndNotWithChars",
        "MAIN_MODULE_MANAGEMENT/roi/control/", "NameEndNotWithChars", ".", sessionController);
    movePropertyIntoMetaDb("valdator.roi.adapter.ReconnectTimeOut",
        "MAIN_MODULE_MANAGEMENT/roi/control/", "AdapterReconnectTimeOut", "5000",
        sessionController);

    movePropertyIntoMetaDb("valdator.roi.lucene.search.SearchDelims",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/", "SearchDelims",
        "( )+-~\"^{}", sessionController);
    movePropertyIntoMetaDb("valdator.roi.lucene.search.LeftTruncateChars",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/", "LeftTruncateChars",
        "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,0,1,2,3,4,5,6,7,8,9",
        sessionController);
    movePropertyIntoMetaDb("valdator.roi.lucene.buildindex.MergeFactor",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/", "MergeFactor", "10",
        sessionController);
    movePropertyIntoMetaDb("valdator.roi.lucene.buildindex.MaxFieldLength",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/", "MaxFieldLength",
        "100000", sessionController);
    movePropertyIntoMetaDb("valdator.roi.lucene.buildindex.OptimizedFactor",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/", "OptimizedFactor",
        "50000", sessionController);
    movePropertyIntoMetaDb("valdator.roi.lucene.buildindex.MaxDocumentByTransaction",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/",
        "MaxDocumentsByTransaction", "500", sessionController);
    movePropertyIntoMetaDb("valdator.roi.lucene.buildindex.StoreContent",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/", "StoreContent",
        "false", sessionController);
    // The default "-1" is stored as text; every value moved here, whether numeric or boolean,
    // becomes a string entry with type code 1.
    movePropertyIntoMetaDb("valdator.roi.lucene.search.MaxHits",
        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/", "MaxHits", "-1",
        sessionController);

    // Change timephasedaction demo
    GlobalObjectClientBean setToCNEntry = sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/"
            + "timephasedaction/control/SetTimePhasedActionDemo/Parameters/SetToClassNames");
    // This facade is bound to an existing entry with setGlobalObject and finished with update,
    // unlike createMetaDbEntry, which uses setDestinationFolder and create, so the entry found
    // above is changed in place and no new one is made.
    MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(
        sessionController);
    entryFacade.setGlobalObject(setToCNEntry);
    entryFacade.setWithTransaction(true);
    entryFacade.setAttribute("STRINGVALUE",
        "FileObject");
    entryFacade.setAttribute("ENTRYDATATYPE",
        new Long(1)); // String
    entryFacade.update();
  }

  /**
   * Uses the bundle value when it is present and non-empty, and otherwise defaultValue; for
   * example, with no MailserverPort key the entry gets "25". The MetaDb entry is created before
   * the key is removed from Roi.properties, so a failed create leaves the property in the file.
   */
  private void movePropertyIntoMetaDb(String propKey, String metaDbParent, String entryName,
      String defaultValue, SessionController sessionController) throws Exception {

    FileTools ft = new FileTools();
    // The value is read through the classpath bundle named valdator.roi.properties.Roi, while the
    // removal below edits a file located under the JBoss server home directory.
    ResourceBundle rp = PropertyResourceBundle.getBundle("valdator.roi.properties.Roi");
    String serverHome = System.getProperty("jboss.server.home.dir");
    // If jboss.server.home.dir is unset, getProperty returns null and string concatenation makes
    // the path start with the text "null".
    String propertyFile = serverHome
        + "/deploy/roi.ear/lib/properties.jar/valdator/roi/properties/Roi.properties";
    String metaDbPrefix = "/valdator/ngos/MetaDb/";
    String val = null;
    // getString throws MissingResourceException for an absent key; catching it leaves val null, so
    // the default is used below.
    try {
      val = rp.getString(propKey);
    } catch (Exception e) {
      // do nothing
    }

    if (val == null || val.length() == 0) {
      val = defaultValue;
    }
    // A one-element array is passed, so calls from this method always take the single-value branch
    // of createMetaDbEntry.
    createMetaDbEntry(metaDbPrefix + metaDbParent, entryName, new String[] { val }, sessionController);

    ft.removePropertyEntry(propertyFile, propKey);
  }

  /**
   * Creates a new entry under the folder found at parentPath. If value has exactly one element, it
   * becomes a STRINGVALUE with type code 1; any other length, including zero, stores the whole
   * array as a STRINGARRAYVALUE with type code 64.
   */
  private void createMetaDbEntry(String parentPath, String name, String[] value,
      SessionController sessionController) throws Exception {
    FolderObjectClientBean parent = (FolderObjectClientBean) sessionController
        .findGlobalObjectByPath(parentPath);
    MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(
        sessionController);
    entryFacade.setDestinationFolder(parent);
    entryFacade.setWithTransaction(true);
    entryFacade.setAttribute(MetaDbPropertyEntryObjectClientBean.NAME_ATTRIBUTE, name);
    if (value.length == 1) {
      // Single value, create string entry
      entryFacade.setAttribute("STRINGVALUE",
          value[0]);
      entryFacade.setAttribute("ENTRYDATATYPE",
          new Long(1));
    } else {
      // Multi Value, create string array entry
      entryFacade.setAttribute("STRINGARRAYVALUE", value);
      entryFacade.setAttribute("ENTRYDATATYPE",
          new Long(64)); // String Array
    }
    entryFacade.setWithTransaction(true);
    entryFacade.create();
  }
}
