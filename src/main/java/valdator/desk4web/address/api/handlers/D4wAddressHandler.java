/*
 * Serves organisation and department addresses to the API by filling AddressHandler's hooks from
 * the address bean. setObject keeps a typed copy of the reference. getType tells the two kinds
 * apart by runtime type, and getData collects the name, customer and tax fields, while the phone,
 * mail and link hooks forward to the bean. Lookups by id resolve the object first and then pass it
 * to AddressHandler.getHandler.
 */
package valdator.desk4web.address.api.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressHandler extends AddressHandler {

    /**
     * Set only in setObject. The data and bean hooks read it, so they fail when it is null.
     */
    D4wAddressClientBean address;

    public D4wAddressHandler(SessionController sessionController, Object object, ProviderContext pc) {
        super(sessionController, object, pc);
    }

    /**
     * A null or empty id gives a handler without an object or provider context. Any other id is
     * resolved through Objects.findObject first.
     */
    public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
        if (id == null || id.isEmpty()) {
            return new D4wAddressHandler(sessionController, null, null);
        }

        GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
        return AddressHandler.getHandler(sessionController, obj, null);
    }

    @Override
    public void setObject(Object object) {
        super.setObject(object);
        // The cast runs after super.setObject, so an unsuitable object is already stored in the
        // base handler when ClassCastException is raised.
        this.address = (D4wAddressClientBean) object;
    }

    @Override
    protected String getType() {
        // Casting to Object lets both instanceof checks compile however the bean types are
        // related. Organisation is tested first, and any other subtype, or null, yields "unknown".
        if ((Object) address instanceof D4wAddressOrganisationClientBean) {
            return "organisation";
        }
        if ((Object) address instanceof D4wAddressDepartmentClientBean) {
            return "department";
        }
        return "unknown";
    }

    @Override
    protected PropertyMap getData() throws ApiException {
        try {
            PropertyMap data = new PropertyMap();
            data.put("name", address.getName());
            data.put("customerNumber", address.getCustomerNumber());
            data.put("taxId", address.getTaxNumber());
            data.put("vatId", address.getSalesTaxIdentificationNumber());
            data.put("description", address.getDescription());
            // Index 0 of "names" repeats getName, so it always equals the flat "name" entry. The
            // two additional names follow at indexes 1 and 2.
            data.put("names", new PropertyArray(
                    new String[]{address.getName(), address.getAdditionalName1(), address.getAdditionalName2()}));

            return data;
        } catch (Exception e) {
            // Wraps any bean failure, including a null address, with the handler's id in the
            // message.
            throw new ApiInternalServerErrorException("Could not retrieve address data from: " + getId(), e);
        }
    }

    @Override
    protected D4wAddressDataClientBean getD4wAddressData() throws Exception {
        // Forwards to the bean. AddressHandler wraps any failure raised here into its section
        // error.
        return address.getD4wAddressData();
    }

    @Override
    protected D4wAddressPhoneClientBean[] getD4wAddressPhone() throws Exception {
        return address.getAllD4wAddressPhone(null, false);
    }

    @Override
    protected D4wAddressEmailClientBean[] getD4wAddressMail() throws Exception {
        return address.getAllD4wAddressEmail(null, false);
    }

    @Override
    protected D4wAddressLinkClientBean[] getD4wAddressLink() throws Exception {
        return address.getAllD4wAddressLink(false);
    }
}
