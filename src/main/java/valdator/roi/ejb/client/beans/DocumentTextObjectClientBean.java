package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * A text file object that never gets a preview, history entries, event assistance or download
 * quota counting.
 */
@ObjDoc(groups = ObjDoc.Group.FILE, description = "Client Bean for the NoteFileObject Class")
public class DocumentTextObjectClientBean extends FileObjectClientBean implements Serializable {

  // Class name of this object
  public static String CLASS_NAME = "DOCUMENTTEXTOBJECT";

  /**
   * Method to implement from SuperObjectClientBeanInterface
   * 
   * @returns an Object of GlobalObjectDefinition with all Method to update Objects
   */
  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    return new DocumentTextObjectClientBeanDefinition(sessionController);
  }

  @Override
  public boolean makeEventAssistance(Long userId) {
    return false;
  }

  /**
   * Here you can decide if the ContenServer should create or update a preview file.
   * 
   * @return true: on upload a preview file will be created. If it exists on an update the existing will be deleted.
   */
  @Override
  public boolean supportsPreview() {
    return false;
  }

  @Override
  public int makeAuditEntry() {
    // Auditing stays normal if the property cannot be read, for example when it is missing or has
    // no values.
    boolean makeEntry = true;

    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      // Only the first value of the property is used.
      String isMasterS = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/agorumcoresync2/control/config/MasterDocumentText")[0];
      // Only "true", in any letter case, keeps normal auditing. Any other value, including null,
      // marks the entry as not for sync.
      makeEntry = Boolean.parseBoolean(isMasterS);
    } catch (Exception e) {
      // off we go with making an audit
    }

    if (makeEntry)
      return AuditUtil.ACTION_EXT_NORMAL;
    else
      return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
  }

  @Override
  public boolean shouldMakeHistory() {
    return false;
  }

  /**
   * Download quotas are not counted for this object.
   */
  @Override
  public boolean countDownloadQuota() {
    return false;
  }
}
