package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

public class AllocationRelationObjectEJB extends RelationObjectEJB implements SessionBean {

	@Override
	public void copyRightObject(SessionController sessionController, SuperObjectClientBeanDefinition def, RelationObjectClientBean relation, SuperObjectClientBean newLeftObject) throws RemoteException, Exception {
		// Assumes newLeftObject is a GlobalObjectClientBean; any other type fails with a
		// ClassCastException before anything is copied.
		copyAllocationObject(sessionController, def, relation, newLeftObject, ((GlobalObjectClientBean)newLeftObject).getMainObject());
	}

	public void copyAllocationObject(SessionController sessionController, SuperObjectClientBeanDefinition def, RelationObjectClientBean relation, SuperObjectClientBean newLeftObject, GlobalObjectClientBean mainObject) throws Exception {
		GlobalObjectClientBean ro = relation.getRightObject();
		// A relation with no right object copies nothing and adds no relationship.
		if (ro != null) {
			GlobalObjectClientBeanDefinition cdef = (GlobalObjectClientBeanDefinition) ro.getDefinition(sessionController);
			cdef.setAcl(((GlobalObjectClientBean)newLeftObject).getAcl());
			cdef.setOwner(((GlobalObjectClientBean)newLeftObject).getOwner());
			// With a null main object the system option is not set at all.
			if (mainObject != null)
				cdef.setSystemOption("setExplicitMainObject", mainObject);
			leaveAttributesByCopy(def, cdef);
			// The copy is made only after the ACL, owner, main object option and attribute
			// handling have all been applied to cdef.
			GlobalObjectClientBean roCopy = (GlobalObjectClientBean)ro.copy(cdef);
			((GlobalObjectClientBean)newLeftObject).addRelationship(roCopy, (RelationObjectClientBeanDefinition) relation.getNewDefinition(sessionController));
		}
	}

}
