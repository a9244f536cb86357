/*
 * After a relation is created, ties the image on its right side to the main object of its left
 * side. A new definition of the image gets that main object, the main object's ACL and, when
 * present, its scope ACL names. The image is saved with update before the inherited after-create
 * step runs.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.roi.ejb.callback.CustomAllocationRelationObjectCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressImageRelationCallBack extends CustomAllocationRelationObjectCallBack {

	@Override
	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
	        throws Exception {
		// Casting through Object compiles whatever the declared link between the two bean types
		// is; a bean of another type still throws ClassCastException here.
		RelationObjectClientBean relation = (RelationObjectClientBean) (Object) clientBean;
		GlobalObjectClientBean mainObj = relation.getLeftObject().getMainObject();
		GlobalObjectClientBean imageObj = relation.getRightObject();
		GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition) imageObj.getNewDefinition(sessionController);
		gDef.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(mainObj));
		gDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(mainObj.getAcl()));
		String[] scopeAclNames = mainObj.getScopeAclNames();
		// When the main object has no scope ACL names, neither system option is set and the image
		// gets only the copied ACL; an empty array still sets both options.
		if (scopeAclNames != null) {
			gDef.setSystemOption("setScopeAcls", scopeAclNames);
			gDef.setSystemOption("leaveAclToAllObjects", "true");
		}
		// Saving the image first means the base callback already sees the image bound to the main
		// object and its ACL.
		imageObj.update(gDef);
		super.executeAfterCreate(sessionController, def, clientBean);
	}
}
