/*
 * After a data object is updated, finds its container and writes that container's main object's
 * current name back through setName. It skips this when the definition carries
 * NotUpdateNameFromMainObject, and the superclass after-update hook then runs.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.roi.ejb.callback.CustomGlobalObjectCallBack;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressDataCallBack extends CustomGlobalObjectCallBack {

	public D4wAddressDataCallBack() {
	}

	@Override
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		D4wAddressDataClientBean data = (D4wAddressDataClientBean) clientBean;
		if(def.getSystemOption("NotUpdateNameFromMainObject") == null) {
			D4wAddressContainerClientBean container = data.getMyContainer();
			if (container != null) {
				// The value written equals the value read, so any effect comes from the setName
				// call itself, not from a new name.
				container.getMainObject().setName(container.getMainObject().getName());
			}
		}

		super.executeAfterUpdate(sessionController, def, clientBean);
	}

}
