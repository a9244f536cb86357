/*
 * Builds the group and ACL choice lists for this edit mask from the users named in the form's
 * "userList" attribute. preLoadTabValues turns that string into distinct user beans. When the
 * matching option flag is "true", it collects the distinct groups of those users, and for each ACL
 * the highest-ranked access control entry any of them holds, as ObjectInfoBeans. Both lists are
 * sorted by name, ignoring case, and stored on the form as "groupList" and "aclList".
 * resolveAccessLevel ranks competing entries, and postLoadTabValues does nothing.
 */
package valdator.roiwebui.editmasks.referenceuser.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReferenceUserSelectGroupsAndAclsLoadAction implements
		EditMaskLoadActionInterface {

	/**
	 * Load the main values of the current edit mask
	 */
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {

		ActionForward actionForward = null;
		GlobalObjectClientBean globalObject = null;
		ArrayList userList = new ArrayList();
		
		String userListStr = (String) actionForm.getAttribute("userList");
		
		StringUtils stringUtils = new StringUtils();
		// The list is split on "$//$" into entries, and each entry's user id is the field at
		// position 1 when it is split on "||".
		String [] sArr = stringUtils.getStringArrayFromString(userListStr, "$//$");
		int lenS = sArr.length;
		Hashtable alreadyUsed = new Hashtable();
		for (int i=0; i<lenS; i++) {
			String element = sArr[i];
			String userId = stringUtils.getStringFromPos(element, "||", 1);
			// Ids of "-1" are skipped, and alreadyUsed makes each user load only once, so a list
			// naming user 42 twice yields a single bean.
			if ( ! userId.equals("-1") && ! alreadyUsed.containsKey(userId) ) {
				alreadyUsed.put(userId, "");
				DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(new Long(userId));
				userList.add(user);
			}
		}
		
		ArrayList groupListUI = new ArrayList();
		// The "optionGroups" attribute must be present, since equals is called on it directly.
		if (((String)actionForm.getAttribute("optionGroups")).equals("true")) {
			ArrayList groupList = new ArrayList();
			Hashtable alreadyUsedGroups = new Hashtable();
			int len = userList.size();
			for (int i=0; i<len; i++) {
				DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean)userList.get(i);
				AssociatedGroupOfDirectoryObject allGroups [] = sessionController.getAssociatedGroupOfDirectoryObject(user, 1, true);
				if (allGroups != null) {
					int lenG = allGroups.length;
					for(int g=0; g<lenG; g++) {
						DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean)allGroups[g].getDirectoryObjectClientBean();
						// Groups shared by several users are kept once, in the order first met, by
						// keying alreadyUsedGroups on the group id.
						if ( ! alreadyUsedGroups.containsKey(group.getId()) ) {
							alreadyUsedGroups.put(group.getId(), "");
							groupList.add(group);
						}
					}
				}
			}
			int lenG = groupList.size();
			for (int i=0; i<lenG; i++) {
				DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean)groupList.get(i);
				ObjectInfoBean objectInfoBean = new ObjectInfoBean();
				objectInfoBean.setName(group.getName());
				objectInfoBean.setId(""+group.getId());
				groupListUI.add(objectInfoBean);
			}
		}
		
		ArrayList aclListUI = new ArrayList();
		if (((String)actionForm.getAttribute("optionAcls")).equals("true")) {
			Hashtable alreadyUsedAcls = new Hashtable();
			int len = userList.size();
			for (int i=0; i<len; i++) {
				DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean)userList.get(i);
				ClassObjectClientBean co = sessionController.getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME);
				// Finds every access control entry whose grantee attribute is this user, limited
				// to the entry class fetched just before.
				SuperObjectClientBean [] socb = sessionController.getSuperObjectByAttribute(sessionController, AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, user, false, co);
				if (socb != null) {
					int len1 = socb.length;
					for (int j=0; j<len1; j++) {
						AccessControlEntryObjectClientBean entry = (AccessControlEntryObjectClientBean)socb[j];
						AccessControlListObjectClientBean acl = entry.getAcl();
						if (acl != null) {
							// When several users have entries on one ACL, only the entry with the
							// higher resolved level is kept, and on a tie the first one found
							// stays. For example, a granted entry with level 3 replaces a granted
							// level 1, and any granted entry with a positive level beats a revoked
							// one, because revoked levels are negative.
							if (alreadyUsedAcls.containsKey(acl.getId())) {
								AccessControlEntryObjectClientBean entry1 = (AccessControlEntryObjectClientBean)alreadyUsedAcls.get(acl.getId());
								long accessLevel1 = resolveAccessLevel(entry1);
								long accessLevel = resolveAccessLevel(entry);
								if (accessLevel > accessLevel1) {
									alreadyUsedAcls.remove(acl.getId());
									alreadyUsedAcls.put(acl.getId(), entry);
								}
							} else {
								alreadyUsedAcls.put(acl.getId(), entry);
							}
						}
					}
				}
			}
			// Hashtable gives its elements in no set order, so the ACL list only gets a stable
			// order from the sort below.
			Enumeration enumer = alreadyUsedAcls.elements();
			while (enumer.hasMoreElements()) {
				AccessControlEntryObjectClientBean ace = (AccessControlEntryObjectClientBean)enumer.nextElement();
				ObjectInfoBean objectInfoBean = new ObjectInfoBean();
				objectInfoBean.setName(ace.getAcl().getName());
				// The id is encoded as "aclId,bundleIds,granted|revoked" with bundle ids joined by
				// ";". For example, ACL 7 with bundles 3 and 9 granted gives "7,3;9,granted". The
				// save action splits this same shape on "," and ";".
				String id = ""+ace.getAcl().getId()+",";
				PermissionBundleObjectClientBean [] pbArr = ace.getPermissionBundleObjects();
				String sep = "";
				if (pbArr != null) {
					int lenP = pbArr.length;
					for (int p=0; p<lenP; p++) {
						id = id+sep+pbArr[p].getId();
						sep = ";";
					}
				}
				id = id+","+(ace.getGranted()?"granted":"revoked");
				objectInfoBean.setId(id);	
				aclListUI.add(objectInfoBean);
			}
		}
		
		ResultSortComparator comp = new ResultSortComparator();
		Collections.sort(groupListUI, comp);
		Collections.sort(aclListUI, comp);

		// Stuff the group and ACL lists into the ActionForm 
		actionForm.setAttribute("groupList", groupListUI);
		actionForm.setAttribute("aclList", aclListUI);
	
		return null;
	}
	
	// Combined access level of the entry's permission bundles; negative for revoking entries
	private long resolveAccessLevel(AccessControlEntryObjectClientBean ace) throws Exception {
		PermissionBundleObjectClientBean [] pb = ace.getPermissionBundleObjects();
		long accessLevel = 0;
		int lenP = pb.length;
		for (int p=0; p<lenP; p++) {
			long al = pb[p].getAccessLevel();
			// Bundle levels are combined with bitwise OR, so levels 1 and 2 give 3, while 2 and 2
			// still give 2.
			accessLevel = accessLevel | al;
		}
		if (ace.getGranted() == false) accessLevel = -1 * accessLevel;
		return accessLevel;
	}

	/**
	 * Orders ObjectInfoBeans by upper-cased name. On any exception, such as a null name, it prints
	 * the trace and treats the pair as equal.
	 */
	private class ResultSortComparator implements Comparator {
		public ResultSortComparator() {
		}
		public int compare(Object o1, Object o2) {
			int iRet = 0;
			try {
				ObjectInfoBean si1 = (ObjectInfoBean) o1;
				ObjectInfoBean si2 = (ObjectInfoBean) o2;
				iRet = si1.getName().toUpperCase().compareTo(si2.getName().toUpperCase());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			return iRet;
		}
	}
	
	/**
	 * Load the sub values of the current edit mask
	 */	
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) 
	throws Exception {
		
		// Nothing to do at the moment
		return null;
	}

}
