/*
 * Before a mailing list is created, stamps the definition with the area name "AddressMailingList"
 * and then hands it to the inherited folder before-create step.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBeanDefinition;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressMailingListCallBack extends CustomFolderObjectCallBack {

	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		((D4wAddressMailingListClientBeanDefinition) def).setAreaName("AddressMailingList");
		// The area name is set first, so the base step receives a definition that already carries
		// it.
		super.executeBeforeCreate(sessionController, def);
	}
}
