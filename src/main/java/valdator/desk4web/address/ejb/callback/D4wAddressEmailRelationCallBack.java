/*
 * When an email relation is created, updates its right-hand object to take the left object's main
 * object and that main object's ACL. If the main object has scope ACL names, they are passed on
 * with leaveAclToAllObjects set. The right object is updated before the superclass after-create
 * hook runs.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailRelationClientBean;
import valdator.roi.ejb.callback.CustomAllocationRelationObjectCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressEmailRelationCallBack extends CustomAllocationRelationObjectCallBack {

	@Override
	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// The cast through Object turns the bean into a D4wAddressEmailRelationClientBean; a bean
		// of any other runtime type throws ClassCastException.
		D4wAddressEmailRelationClientBean relation = (D4wAddressEmailRelationClientBean) (Object) clientBean;

		GlobalObjectClientBean leftMainObj = relation.getLeftObject().getMainObject();
		GlobalObjectClientBean rightObj = relation.getRightObject();

		GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition) rightObj.getNewDefinition(sessionController);
		gDef.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(leftMainObj));
		gDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(leftMainObj.getAcl()));
		String[] scopeAclNames = leftMainObj.getScopeAclNames();
		// Scope options are added only when scope ACL names exist; a null array leaves the
		// definition with just the main object and ACL.
		if(scopeAclNames != null) {
			gDef.setSystemOption("setScopeAcls", scopeAclNames);
			gDef.setSystemOption("leaveAclToAllObjects", "true");
		}
		rightObj.update(gDef);

		super.executeAfterCreate(sessionController, def, clientBean);
	}
}
