package valdator.roiwebui.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.CustomAclObjectSessionFacade;
import valdator.roiwebui.ejb.client.beans.ParameterAccessIdentifierClientBean;

/**
 * Gives each parameter access identifier an ACL of its own ("PAI_" + its name, in the
 * identifier's folder), granting the world group read access, so the feature can be taken from
 * (or given to) users and groups by editing that ACL.
 */
public class ParameterAccessIdentifierUtils {
	public static final String ACL_PREFIX = "PAI_";

	private SessionController sessionController = null;

	public ParameterAccessIdentifierUtils(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Makes the identifier's ACL if it does not have it yet.
	 */
	public void createAclForIdentifier(ParameterAccessIdentifierClientBean identifier) throws Exception {
		String aclName = ACL_PREFIX + identifier.getName();
		AccessControlListObjectClientBean acl = identifier.getAcl();
		if (acl != null && aclName.equals(acl.getName())) {
			return;
		}
		FolderObjectClientBean[] parents = identifier.getParents();
		CustomAclObjectSessionFacade aclSessionFacade = new CustomAclObjectSessionFacade(sessionController);
		aclSessionFacade.setWithTransaction(true);
		if (parents != null && parents.length > 0) {
			aclSessionFacade.setDestinationFolder(parents[0]);
		}
		aclSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, aclName);
		aclSessionFacade.addGranteeOrRevokee(sessionController.getGroupByName("world"), "AG_PB_READ", true);
		AccessControlListObjectClientBean newAcl = (AccessControlListObjectClientBean) (Object) aclSessionFacade.create();
		identifier.setAcl(newAcl);
	}
}
