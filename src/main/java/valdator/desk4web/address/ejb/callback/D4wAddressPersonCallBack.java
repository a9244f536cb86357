/*
 * Sets the ACL and main object of person records and refreshes their containers. On create the
 * definition gets the ACL named "Public" and no main object. On update both attributes are nulled
 * before the base update runs. After an update, the main object of each container holding the
 * person has its name written back to itself.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.roi.ejb.callback.CustomFileObjectCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressPersonCallBack extends CustomFileObjectCallBack {

	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		// Any ACL the caller chose is overwritten by the session's "Public" ACL.
		def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(sessionController.getAclByName("Public")));
		def.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, null);
		super.executeBeforeCreate(sessionController, def);
	}

	@Override
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
	        throws Exception {
		// Nulling both attributes in the definition keeps any ACL or main object the caller
		// supplied out of what the base update receives.
		def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, null);
		def.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, null);
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	@Override
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
	        throws Exception {
		D4wAddressPersonClientBean person = (D4wAddressPersonClientBean) clientBean;
		D4wAddressContainerClientBean containerBeans[] = person.getMyContainers();
		// A null container array skips the loop, and an empty array loops zero times; in both
		// cases the base step still runs.
		if (containerBeans != null) {
			for (int i = 0, len = containerBeans.length; i < len; i++) {
				D4wAddressContainerClientBean container = containerBeans[i];
				// Each container's main object gets its current name back through setName, the
				// same step the phone and link callbacks take for their single container.
				container.getMainObject().setName(container.getMainObject().getName());
			}
		}
		super.executeAfterUpdate(sessionController, def, clientBean);
	}
}
