package valdator.roi.behavior;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Base of the behaviours: a hook a behaviour does not override does nothing.
 */
public abstract class BaseBehavior implements Behavior {

	public void init(SessionController sessionControllerAdmin, GlobalObjectClientBean object, String basePath) throws Exception {
	}

	public void afterCreate(GlobalObjectClientBeanDefinition def) throws Exception {
	}

	public void beforeUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
	}

	public void afterUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
	}

	public void beforeDelete(GlobalObjectClientBeanDefinition def, boolean trash) throws Exception {
	}

	public void beforeAssociateLeft(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other) throws Exception {
	}

	public void beforeAssociateRight(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other) throws Exception {
	}

	public void afterAssociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
	}

	public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
	}

	public void beforeDissociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
	}

	public void beforeDissociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
	}
}
