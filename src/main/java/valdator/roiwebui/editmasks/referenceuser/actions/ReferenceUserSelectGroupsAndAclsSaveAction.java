/*
 * Applies the group and ACL choices from this edit mask to the user whose id is in the form's
 * "objectId" attribute, inside one RoiTransactionHandler transaction. If "optionRemovePrev" is
 * "true", it first removes the user from its current groups and deletes its ACL entries, each only
 * when that kind's option flag is "true". It then adds the user to each group in "groupList" and
 * creates one entry for each item in "aclList", parsing the submitted strings. Afterwards it asks
 * the UI to close this tab and refresh the portal tab, and postSaveTabValues does nothing.
 */
package valdator.roiwebui.editmasks.referenceuser.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReferenceUserSelectGroupsAndAclsSaveAction implements EditMaskSaveActionInterface {
	
	/**
	 * Save the main values of the current edit mask
	 */
	public ActionForward preSaveTabValues(
			EditMaskContext editMaskContext, 
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request, 
			SessionController sessionController,
			ActionMapping mapping) 
	throws Exception {
		ActionForward actionForward = null;
		RoiTransactionHandler rth = new RoiTransactionHandler();
		try {
			// The transaction begins before any lookup, so every removal and addition below
			// commits together at rth.end().
			rth.begin();
			// "objectId" must hold a numeric id. Otherwise new Long throws, and the finally block
			// aborts the transaction.
			DirectoryUserObjectClientBean choosenUser = (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(new Long((String)actionForm.getAttribute("objectId")));
			// Removal runs before adding, so a group or ACL that is chosen again is cleared first
			// and then re-added, not left as it was.
			if (actionForm.getAttribute("optionRemovePrev").equals("true")) {
				if (((String)actionForm.getAttribute("optionGroups")).equals("true")) {
					AssociatedGroupOfDirectoryObject allGroups [] = sessionController.getAssociatedGroupOfDirectoryObject(choosenUser, 1, true);
					if (allGroups != null) {
						int len = allGroups.length;
						for (int i=0; i<len; i++) {
							System.err.println("Removing from group: "+allGroups[i].getDirectoryObjectClientBean().getName());
							((DirectoryGroupObjectClientBean)allGroups[i].getDirectoryObjectClientBean()).removeMembers(new DirectoryObjectClientBean [] {choosenUser});
						}
					}
				}
				if (((String)actionForm.getAttribute("optionAcls")).equals("true")) {
					ClassObjectClientBean co = sessionController.getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME);
					SuperObjectClientBean [] socb = sessionController.getSuperObjectByAttribute(sessionController, AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, choosenUser, false, co);
					if (socb != null) {
						int len = socb.length;
						for (int i=0; i<len; i++) {
							AccessControlEntryObjectClientBean entry = (AccessControlEntryObjectClientBean)socb[i];
							System.err.println("Removing from ACL: "+entry.getAcl().getName());
							// Each entry is removed from the ACL it belongs to, which is reached
							// through the entry itself.
							entry.getAcl().removeAccessControlEntryObject(entry);
						}
					}
				}
			}
			String groupListStr = (String) actionForm.getAttribute("groupList");
			StringUtils stringUtils = new StringUtils();
			// An empty string means nothing was chosen, and the check avoids splitting it.
			// Otherwise, each entry's group id is the "||"-separated field at position 1, as in
			// the load action's user list.
			if (groupListStr.length()>0) {
				String [] sArr = stringUtils.getStringArrayFromString(groupListStr, "$//$");
				int lenS = sArr.length;
				for (int i=0; i<lenS; i++) {
					String element = sArr[i];
					String groupId = stringUtils.getStringFromPos(element, "||", 1);
					DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) sessionController.getGlobalObjectById(new Long(groupId));
					System.err.println("Add user: "+choosenUser.getName()+" to Group: "+group.getName());
					group.addMember(choosenUser);
				}
			}
	
			String aclListStr = (String) actionForm.getAttribute("aclList");
			if (aclListStr.length()>0) {
				String [] aArr = stringUtils.getStringArrayFromString(aclListStr, "$//$");
				int lenA = aArr.length;
				for (int a=0; a<lenA; a++) {
					String element = aArr[a];
					// Each entry has the form "aclId,bundleIds,mode" with bundle ids joined by
					// ";". For example, "7,3;9,revoked" builds one entry for ACL 7 with bundles 3
					// and 9 and granted set to false.
					String aclId = stringUtils.getStringFromPos(element, ",", 1);
					String pbString = stringUtils.getStringFromPos(element, ",", 2);
					String mode = stringUtils.getStringFromPos(element, ",", 3);
					String [] pbArr = stringUtils.getStringArrayFromString(pbString, ";");
					AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean)sessionController.getGlobalObjectById(new Long(aclId));
					AccessControlEntryObjectClientBeanDefinition aceDef = new AccessControlEntryObjectClientBeanDefinition(sessionController);
					System.err.println("Add user: "+choosenUser.getName()+" to ACL: "+acl.getName());
					System.err.print("  with PB: ");
					int lenPB = pbArr.length;
					for (int p=0; p<lenPB; p++) {
						PermissionBundleObjectClientBean pbObject =
							(PermissionBundleObjectClientBean)sessionController.getInternalObjectById(new Long(pbArr[p])); 
						aceDef.addPermissionBundle(pbObject);
						System.err.print(pbObject.getName()+",");
					}
					System.err.println("  "+mode);
					aceDef.setGrantee(choosenUser);			
					// Any mode other than "revoked", including an empty one, produces a granting
					// entry.
					if (mode.equals("revoked")) {
						aceDef.setGranted(false);
					} else {
						aceDef.setGranted(true);
					}				
					// Each ACL gets its own call, carrying the single definition built for this
					// user.
					acl.grantOrRevokeAccess(new AccessControlEntryObjectClientBeanDefinition[] {aceDef});
				}
			}
			rth.end();
			// Setting rth to null after end marks success. The finally block aborts only while rth
			// is still set, that is, when an exception stopped the work and every change made so
			// far must be rolled back.
			rth = null;
		} finally {
			if ( rth != null ) {
				rth.abort();
				rth=null;
			}
		}
		// Tell the UI to close the current tab.
		CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
		// This point is reached only after a commit, because any exception propagates past the
		// finally block and skips the close request.
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true); // Portal tab should be refreshed
		request.setAttribute("CloseTabInfoBean", closeTabInfo);
		
		return null;
	}
	
	/**
	 * Save the sub values of the current edit mask
	 */
	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) 
	throws Exception {
		
		// Nothing to do at the moment
		return null;
	}

}
