/*
 * Before an address book is created, sets its area name to "AddressBook" on the incoming
 * definition and then runs the folder callback's own pre-create logic.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBeanDefinition;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressBookCallBack extends CustomFolderObjectCallBack {

	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		((D4wAddressBookClientBeanDefinition)def).setAreaName("AddressBook");
		
		// The superclass runs after the area name is written, so it sees the forced value and not
		// one supplied by the caller.
		super.executeBeforeCreate(sessionController, def);
	}

	
}
