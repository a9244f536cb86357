package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Marks objects in trees and lists while the session checks the access structure of a user or
 * group (SessionController.getCheckAccessUser): the style suffix "_acl_access" for objects that
 * user or group may see, "_acl_noaccess" for the others; "" while nobody is checked.
 */
public class AclWatchHelper {
	private SessionController sessionController = null;

	public AclWatchHelper(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public String getCssSuffix(Long objectId) throws Exception {
		DirectoryObjectClientBean checkUser = sessionController.getCheckAccessUser();
		if (checkUser == null) {
			return "";
		}
		return getCssSuffix(sessionController.getGlobalObjectById(objectId), checkUser);
	}

	public String getCssSuffix(GlobalObjectClientBean globalObject) throws Exception {
		DirectoryObjectClientBean checkUser = sessionController.getCheckAccessUser();
		if (checkUser == null) {
			return "";
		}
		return getCssSuffix(globalObject, checkUser);
	}

	private String getCssSuffix(GlobalObjectClientBean globalObject, DirectoryObjectClientBean checkUser) throws Exception {
		// 1: see the object
		if (globalObject.checkEffectiveAccess(checkUser, 1L)) {
			return "_acl_access";
		}
		return "_acl_noaccess";
	}
}
