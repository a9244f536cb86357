/*
 * After a phone object is updated, rewrites the name of its container's main object with the value
 * it already has, then runs the inherited after-update step.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.callback.CustomGlobalObjectCallBack;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressPhoneCallBack extends CustomGlobalObjectCallBack {

	@Override
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
	        throws Exception {
		D4wAddressPhoneClientBean phone = (D4wAddressPhoneClientBean) clientBean;
		// Any value for this system option, even "false", skips the rename; only when the option
		// is absent does it run.
		if (def.getSystemOption("NotUpdateNameFromMainObject") == null) {
			D4wAddressContainerClientBean container = phone.getMyContainer();
			// A phone with no container skips the rename, and the base step still runs.
			if (container != null) {
				container.getMainObject().setName(container.getMainObject().getName());
			}
		}
		super.executeAfterUpdate(sessionController, def, clientBean);
	}
}
