/*
 * Before an organisation is created, sets the definition's area name to "AddressOrganisation" and
 * then passes it to the before-create step of CustomD4wAddressCallBack.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressOrganisationCallBack extends CustomD4wAddressCallBack {

	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		((D4wAddressOrganisationClientBeanDefinition) def).setAreaName("AddressOrganisation");
		// The cast comes before this call, so a definition of another type throws
		// ClassCastException before the parent step runs.
		super.executeBeforeCreate(sessionController, def);
	}

}
