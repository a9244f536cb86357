/*
 * Resolves a feature, stored as a parameter access identifier object found by its name attribute,
 * and answers or changes who may use it. The constructor looks the object up once through the
 * session controller. isFeatureAvailable either asks the session-wide helper, when no directory
 * object is given, or checks the object's effective access for a given user or group.
 * addDirectoryObject and removeDirectoryObject resolve a group or user by name or numeric id, then
 * grant a read permission bundle on, or delete the entry from, the feature object's access control
 * list.
 */
package valdator.api.feature.handlers;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.ejb.client.beans.ParameterAccessIdentifierClientBean;

public class FeatureHandler
{

  /**
   * Looked up once in the constructor and used by every later call; a lookup that returns no array
   * leaves it null.
   */
  private final ParameterAccessIdentifierClientBean feature;
  private final SessionController sessionController;


  public FeatureHandler(SessionController sessionController, String feature) throws ApiException
  {
    this.sessionController = sessionController;
    try {
      // Any failure during the lookup, including the session call throwing, is rethrown as a
      // conflict error, so callers see an unreadable feature as a usage problem rather than a
      // server error.
      this.feature = getPAIByName(feature);
    } catch (Exception e) {
      throw new ApiConflictException("Could not read feature", e);
    }
  }

  public boolean isFeatureAvailable(DirectoryObjectClientBean directoryObject) throws ApiInternalServerErrorException
  {
    // Without a directory object, the answer comes from the helper for the whole session, keyed by
    // the feature name; a helper that is null or fails to be built is a server error.
    if (directoryObject == null) {
      ParameterAccessIdentifierHelper paiH = null;
      try {
        paiH = ParameterAccessIdentifierHelper.getInstance(sessionController);
      } catch (Exception e) {
        throw new ApiInternalServerErrorException("Could not create PAIHelper.", e);
      }
      if (paiH == null) {
        throw new ApiInternalServerErrorException("Could not create PAIHelper.");
      }
      return paiH.getHasIdentifier(getFeatureName());
    }

    // The feature object is looked up again by name rather than reusing the stored one; any error
    // in this lookup or in the access check yields false instead of an exception.
    try {
      ParameterAccessIdentifierClientBean paiObject = getPAIByName(getFeatureName());
      return paiObject.checkEffectiveAccess(directoryObject, 1L);
    } catch (Exception e) {
      return false;
    }
  }

  private String getFeatureName() throws ApiInternalServerErrorException
  {
    try {
      return this.feature.getName();
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Unknow error trying to get feature name by pai", e);
    }
  }

  private ParameterAccessIdentifierClientBean getPAIByName(String paiName) throws Exception {
    ParameterAccessIdentifierClientBean pai = null;
    // Queries by the global name attribute, restricted to objects of the parameter access
    // identifier class; only the first hit is used when several match.
    SuperObjectClientBean[] soArr = this.sessionController.getSuperObjectByAttribute(this.sessionController,
        GlobalObjectClientBean.NAME_ATTRIBUTE, paiName, true,
        this.sessionController.getClassObject(ParameterAccessIdentifierClientBean.CLASS_NAME));
    if (soArr != null) {
      pai = (ParameterAccessIdentifierClientBean) (Object) soArr[0];
    }
    return pai;
  }

  public void removeDirectoryObject(String directoryObject) throws ApiException {
    addOrRemoveFromFeature(directoryObject, false);
  }

  public void addDirectoryObject(String directoryObject) throws ApiException {
    addOrRemoveFromFeature(directoryObject, true);
  }

  private void addOrRemoveFromFeature(String directoryObject, boolean add) throws ApiException {
    // Resolution order is group name, then user name, then the string parsed as a numeric object
    // id. Lookup errors are swallowed, so each step falls through to the next: "17" with no group
    // or user of that name is fetched as object 17, while a non-numeric string or an object that
    // is not a directory object leaves o null and ends in not found.
    Object o = null;
    try {
      o = this.sessionController.getGroupByName(directoryObject);
      if (o == null)
        o = this.sessionController.getUserByName(directoryObject);
    } catch (Exception localException) {
    }
    if (o == null) {
      try {
        o = (DirectoryObjectClientBean) this.sessionController.getGlobalObjectById(Long.parseLong(directoryObject));
      } catch (Exception localException1) {
      }
    }
    if (o == null) {
      throw new ApiNotFoundException("Group or user " + directoryObject + " not found");
    }
    // Errors while changing the ACL are reported to the caller as an internal server error.
    try {
      AccessControlListObjectClientBean acl = this.feature.getAcl();
      if (add)
        add(acl, (DirectoryObjectClientBean) o);
      else
        remove(acl, (DirectoryObjectClientBean) o);
    } catch (Exception e)
    {
      throw new ApiInternalServerErrorException("Could not change feature acl", e);
    }
  }

  /**
   * Builds a granting entry for the directory object carrying the permission bundle named
   * AG_PB_READ and hands it to the ACL to apply.
   */
  private void add(AccessControlListObjectClientBean acl, DirectoryObjectClientBean directoryObject)
      throws Exception
  {
    AccessControlEntryObjectClientBeanDefinition ace = new AccessControlEntryObjectClientBeanDefinition(this.sessionController);
    ace.setGranted(true);
    ace.setGrantee(directoryObject);
    PermissionBundleObjectClientBean pb = this.sessionController.getPermissionBundleByName("AG_PB_READ");
    ace.addPermissionBundle(pb);
    acl.grantOrRevokeAccess(ace);
  }

  private void remove(AccessControlListObjectClientBean acl, DirectoryObjectClientBean directoryObject)
      throws ApiInternalServerErrorException
  {
    try {
      AccessControlEntryObjectClientBean[] entries = acl.getAccessControlEntries();
      // Only the first entry whose grantee equals the directory object is removed; if none
      // matches, the ACL is left unchanged and no error is raised.
      for (AccessControlEntryObjectClientBean entry : entries) {
        DirectoryObjectClientBean grantee = entry.getGrantee();
        if (grantee.equals(directoryObject)) {
          acl.removeAccessControlEntryObject(entry);
          break;
        }
      }
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Error getting entries from acl", e);
    }
  }

}
