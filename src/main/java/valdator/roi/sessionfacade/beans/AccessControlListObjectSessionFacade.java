package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates or changes access control lists; addGranteeOrRevokee adds an entry that grants (or
 * revokes) the permission bundle to a user or group.
 */
public class AccessControlListObjectSessionFacade extends GlobalObjectSessionFacade {

	private List<AccessControlEntryObjectClientBeanDefinition> aceDefinitions = new ArrayList<AccessControlEntryObjectClientBeanDefinition>();

	public AccessControlListObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new AccessControlListObjectClientBeanDefinition(sessionController));
	}

	public void addGranteeOrRevokee(DirectoryObjectClientBean directoryObject, String permissionBundleName, boolean granted)
			throws Exception {
		PermissionBundleObjectClientBean pb = sessionController.getPermissionBundleByName(permissionBundleName);
		if (pb == null) {
			ExceptionUtils.handleException("Permission bundle not found: " + permissionBundleName,
					"valdator.roi.remote.exception.ObjectNotFound", 100);
		}
		AccessControlEntryObjectClientBeanDefinition aceDef = new AccessControlEntryObjectClientBeanDefinition(sessionController);
		aceDef.setGrantee(directoryObject);
		aceDef.setGranted(granted);
		aceDef.addPermissionBundle(pb);
		aceDefinitions.add(aceDef);
	}

	public void addGranteeOrRevokee(Long directoryObjectId, String permissionBundleName, boolean granted) throws Exception {
		addGranteeOrRevokee((DirectoryObjectClientBean) sessionController.getGlobalObjectById(directoryObjectId),
				permissionBundleName, granted);
	}

	@Override
	public GlobalObjectClientBean create() throws Exception {
		AccessControlListObjectClientBeanDefinition def = (AccessControlListObjectClientBeanDefinition) getGlobalObjectClientBeanDefinition();
		for (AccessControlEntryObjectClientBeanDefinition aceDef : aceDefinitions) {
			def.addGranteeOrRevokeeAceDefinition(aceDef);
		}
		aceDefinitions.clear();
		return super.create();
	}

	@Override
	protected void afterStore(GlobalObjectClientBean gocb) throws Exception {
		super.afterStore(gocb);
		if (!aceDefinitions.isEmpty()) {
			((AccessControlListObjectClientBean) gocb).grantOrRevokeAccess(
					aceDefinitions.toArray(new AccessControlEntryObjectClientBeanDefinition[aceDefinitions.size()]));
			aceDefinitions.clear();
		}
	}
}
