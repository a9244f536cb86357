/*
 * Copies a relation's right object only when that object's main object is the relation's left
 * object. Every other relation is skipped. Matching relations go on to the allocation copy
 * inherited from AllocationRelationObjectEJB.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import javax.ejb.SessionBean;

public class AttributeRelationObjectEJB extends AllocationRelationObjectEJB implements SessionBean {

	@Override
	public void copyAllocationObject(SessionController sessionController, SuperObjectClientBeanDefinition def, RelationObjectClientBean relation, SuperObjectClientBean newLeftObject, GlobalObjectClientBean mainObject) throws Exception {
		GlobalObjectClientBean ro = relation.getRightObject();
		// Short-circuits on a null right object before its main object id is read.
		if (ro != null && ro.getMainObjectId().equals(relation.getLeftObject().getId())) {
			super.copyAllocationObject(sessionController, def, relation, newLeftObject, mainObject);
		}
	}

}
