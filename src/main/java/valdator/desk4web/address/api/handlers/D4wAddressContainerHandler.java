/*
 * Serves a person-type address container to the API by filling AddressHandler's hooks from the
 * container bean. setObject keeps a typed copy of the reference next to the base handler's object,
 * and the address, phone, mail and link hooks read from it. getType always reports "person", and
 * getData lists the fields of the container's person record. Lookups by id resolve the object
 * first and then pass it to AddressHandler.getHandler.
 */
package valdator.desk4web.address.api.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class D4wAddressContainerHandler extends AddressHandler {

    /**
     * Set only in setObject. If it is still null, the hooks fail inside the calling section and
     * surface as ApiInternalServerErrorException, except for getType, which does not read it.
     */
    D4wAddressContainerClientBean addressContainer;

    public D4wAddressContainerHandler(SessionController sessionController, Object object, ProviderContext pc) {
        super(sessionController, object, pc);
    }

    /**
     * A null or empty id yields a handler with no object and no provider context. Otherwise the id
     * is resolved to a global object before the handler is chosen.
     */
    public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
        if (id == null || id.isEmpty()) {
            return new D4wAddressContainerHandler(sessionController, null, null);
        }

        GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
        return AddressHandler.getHandler(sessionController, obj, null);
    }

    @Override
    public void setObject(Object object) {
        super.setObject(object);
        // super.setObject runs first, so a non-container object is already stored in the base
        // handler when this cast throws ClassCastException.
        this.addressContainer = (D4wAddressContainerClientBean) object;
    }

    @Override
    protected String getType() {
        return "person";
    }

    @Override
    protected PropertyMap getData() throws ApiException {
        try {
            // All eleven data fields come from this one person record, and the keys use API names
            // rather than bean names, for example getSex becomes "gender" and getWelcomeMessage
            // becomes "greeting".
            D4wAddressPersonClientBean person = addressContainer.getD4wAddressPerson();

            PropertyMap data = new PropertyMap();
            data.put("title", person.getTitle());
            data.put("salutation", person.getSalutation());
            data.put("gender", person.getSex());
            data.put("firstName", person.getGivenName());
            data.put("lastName", person.getFamilyName());
            data.put("dateOfBirth", person.getDateOfBirth());
            data.put("placeOfBirth", person.getPlaceOfBirth());
            data.put("maidenName", person.getMaidenName());
            data.put("familyStatus", person.getFamilyStatus());
            data.put("greeting", person.getWelcomeMessage());
            data.put("description", person.getDescription());

            return data;
        } catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not retrieve address data from: " + getId(), e);
        }
    }

    @Override
    protected D4wAddressDataClientBean getD4wAddressData() throws Exception {
        // Each hook below only forwards to the container bean. AddressHandler turns their results
        // into property maps.
        return addressContainer.getD4wAddressData();
    }

    @Override
    protected D4wAddressPhoneClientBean[] getD4wAddressPhone() throws Exception {
        return addressContainer.getAllD4wAddressPhone(null, false);
    }

    @Override
    protected D4wAddressEmailClientBean[] getD4wAddressMail() throws Exception {
        return addressContainer.getAllD4wAddressEmail(null, false);
    }

    @Override
    protected D4wAddressLinkClientBean[] getD4wAddressLink() throws Exception {
        return addressContainer.getAllD4wAddressLink(false);
    }
}
