/*
 * After an email object is updated, finds its container and writes the main object's current name
 * back to it through setName. It skips this step when the definition carries the
 * NotUpdateNameFromMainObject option, as the container's cascaded updates do.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.roi.ejb.callback.CustomGlobalObjectCallBack;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressEmailCallBack extends CustomGlobalObjectCallBack {

	public D4wAddressEmailCallBack() {
	}

	@Override
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		D4wAddressEmailClientBean email = (D4wAddressEmailClientBean) clientBean;
		if(def.getSystemOption("NotUpdateNameFromMainObject") == null) {
			D4wAddressContainerClientBean container = email.getMyContainer();
			if (container != null) {
				// Name is set to the value just read, so only the setName call itself can have an
				// effect.
				container.getMainObject().setName(container.getMainObject().getName());
			}
		}

		super.executeAfterUpdate(sessionController, def, clientBean);
	}
}
