package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes groups; members to add / remove are given by id or path and handed to the
 * group's callback as system options "groupAddMembers" / "groupRemoveMembers".
 */
public class DirectoryGroupObjectSessionFacade extends GlobalObjectSessionFacade {

	public DirectoryGroupObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new DirectoryGroupObjectClientBeanDefinition(sessionController));
	}

	public void setAddMembers(String[] members) throws Exception {
		setSystemOption("groupAddMembers", toDirectoryObjects(members));
	}

	public void setRemoveMembers(String[] members) throws Exception {
		setSystemOption("groupRemoveMembers", toDirectoryObjects(members));
	}

	private DirectoryObjectClientBean[] toDirectoryObjects(String[] idsOrPaths) throws Exception {
		if (idsOrPaths == null) {
			return null;
		}
		GlobalObjectClientBean[] objs = toObjects(idsOrPaths);
		DirectoryObjectClientBean[] dObjs = new DirectoryObjectClientBean[objs.length];
		for (int i = 0; i < objs.length; i++) {
			dObjs[i] = (DirectoryObjectClientBean) objs[i];
		}
		return dObjs;
	}
}
