package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A document text relation. ACL changes go to its right object, while the relation's own ACL stays
 * as it is.
 */
public class DocumentTextRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

  public static String CLASS_NAME = "DOCUMENTTEXTRELATIONOBJECT";

  /**
   * Method to implement from SuperObjectClientBeanInterface
   * 
   * @returns an Object of GlobalObjectDefinition with all Method to update Objects
   */
  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    return new DocumentTextRelationObjectClientBeanDefinition(sessionController);
  }

  @Override
  public void leaveAclToSubObjects(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def) throws Exception {
    // The right object gets the new ACL through its own definition before the parent passes it on
    // further.
    SuperObjectClientBeanDefinition aclDef = getRightObject().getNewDefinition(sessionController);

    // Only the presence of the option matters, so it is carried over with an empty value.
    if (null != def.getSystemOption("doNotEA")) {
      // copy the doNotEA option with an empty value
      aclDef.setSystemOption("doNotEA", "");
    }

    aclDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
    getRightObject().update(aclDef);

    super.leaveAclToSubObjects(acl, def);
  }

  @Override
  public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception {
    // Scope ACLs are applied to the right object before the parent handles the rest.
    GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);

    super.leaveScopeAclsToSubObjects(def);
  }

  @Override
  public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
    // the acl of the relation object is left unchanged
  }

  /**
   * Document text relations are always connected objects.
   * 
   * @returns true
   */
  @Override
  public boolean isConnectedObject() throws Exception {
    return true;
  }

  @Override
  public int makeAuditEntry() {
    // Same rule as for text documents: normal auditing unless the first property value fails to
    // parse as "true". A read failure keeps it normal.
    boolean makeEntry = true;

    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String isMasterS = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/agorumcoresync2/control/config/MasterDocumentText")[0];
      makeEntry = Boolean.parseBoolean(isMasterS);
    } catch (Exception e) {
      // off we go with making an audit
    }

    if (makeEntry)
      return AuditUtil.ACTION_EXT_NORMAL;
    else
      return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
  }
}
