/*
 * Maps address objects to the API's property structures by key. getDirect answers six keys itself
 * and passes all others to GlobalObjectHandler. "type" and "data" come straight from overridable
 * hooks, while "address", "phone", "mail" and "url" are assembled here from bean hooks. Every hook
 * in this class only throws ApiNotImplementedException, so real results need a subclass, such as
 * the two registered by the no-argument constructor. Errors while assembling the four built
 * sections are rethrown as ApiInternalServerErrorException with the object id.
 */
package valdator.desk4web.address.api.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.GlobalObjectHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.common.SessionController;

public class AddressHandler extends GlobalObjectHandler {

    /**
     * Registers the container bean and the address bean classes with BeanHandler against their
     * handler classes. This form of the constructor does nothing else and is given no object.
     */
    public AddressHandler() {
        BeanHandler.registerHandler(D4wAddressClientBean.class, D4wAddressHandler.class);
        BeanHandler.registerHandler(D4wAddressContainerClientBean.class, D4wAddressContainerHandler.class);
    }

    /**
     * Passes session, object and provider context through unchanged.
     */
    public AddressHandler(SessionController sessionController, Object object, ProviderContext pc) {
        super(sessionController, object, pc);
    }

    @Override
    public Object getDirect(String key) throws ApiException {
        // A string switch throws NullPointerException on a null key, so a null key never reaches
        // super.getDirect.
        switch (key) {
            case "type":
                return getType();

            // Unlike the four sections below, "type" and "data" are not wrapped here, so the
            // hooks' own exceptions reach the caller as thrown.
            case "data":
                return getData();

            case "address":
                return getAddress();

            case "phone":
                return getPhone();

            case "mail":
                return getMail();

            case "url":
                return getUrl();
        }
        return super.getDirect(key);
    }

    private PropertyMap getAddress() throws ApiException {
        try {
            D4wAddressDataClientBean adr = getD4wAddressData();

            PropertyMap address = new PropertyMap();

            // "own" is the inverse of the bean's read-only flag, so a read-only address reports
            // false.
            address.put("own", !adr.isReadOnly());
            address.put("type", adr.getType());
            address.put("street", adr.getStreet1());
            address.put("houseNumber", adr.getHouseNumber1());
            address.put("zip", adr.getZip());
            address.put("city", adr.getCity());
            address.put("state", adr.getState());
            address.put("country", adr.getCountry());

            // The post-box fields are nested under their own map, reusing the keys "zip" and
            // "city" without a suffix.
            PropertyMap postBox = new PropertyMap();
            postBox.put("postBox", adr.getPostBox());
            postBox.put("zip", adr.getZipPostBox());
            postBox.put("city", adr.getCityPostBox());

            address.put("postBox", postBox);
            // Index 0 of "streets" and "houseNumbers" repeats street1 and houseNumber1, so it
            // always matches the flat "street" and "houseNumber" entries.
            address.put("streets", new PropertyArray(
                    new String[]{adr.getStreet1(), adr.getStreet2(), adr.getStreet3()}));
            address.put("houseNumbers", new PropertyArray(
                    new String[]{adr.getHouseNumber1(), adr.getHouseNumber2(), adr.getHouseNumber3()}));

            return address;
        } catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not retrieve address: " + getId(), e);
        }
    }

    /**
     * Builds one map per phone bean, in the order the hook returns them. An empty array gives an
     * empty PropertyArray.
     */
    private PropertyArray getPhone() throws ApiException {
        try {
            PropertyArray phones = new PropertyArray();
            // If the hook returns null, the enhanced for loop throws NullPointerException, which
            // the catch wraps.
            for (D4wAddressPhoneClientBean adr : getD4wAddressPhone()) {
                PropertyMap phone = new PropertyMap();

                phone.put("own", !adr.isReadOnly());
                phone.put("type", adr.getType());
                phone.put("default", adr.getDefaultNumber());
                phone.put("cc", adr.getCountryCode());
                phone.put("prefix", adr.getPrefix());
                phone.put("local", adr.getNumber());
                phone.put("direct", adr.getDirectAccess());

                phones.add(phone);
            }
            return phones;
        } catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not retrieve phone numbers: " + getId(), e);
        }
    }

    /**
     * Builds one map per e-mail bean, in hook order, with the same "own" rule as the address
     * section.
     */
    private PropertyArray getMail() throws ApiException {
        try {
            PropertyArray mails = new PropertyArray();
            for (D4wAddressEmailClientBean adr : getD4wAddressMail()) {
                PropertyMap mail = new PropertyMap();

                mail.put("own", !adr.isReadOnly());
                mail.put("type", adr.getType());
                mail.put("default", adr.getDefaultMailAddress());
                mail.put("address", adr.getMailAddress());

                mails.add(mail);
            }
            return mails;
        } catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not retrieve e-mail addresses: " + getId(), e);
        }
    }

    /**
     * Builds one map per link bean. There is no "type" key here, unlike the phone and mail
     * entries.
     */
    private PropertyArray getUrl() throws ApiException {
        try {
            PropertyArray urls = new PropertyArray();
            for (D4wAddressLinkClientBean adr : getD4wAddressLink()) {
                PropertyMap url = new PropertyMap();

                url.put("own", !adr.isReadOnly());
                url.put("default", adr.getDefaultLink());
                url.put("subject", adr.getSubject());
                url.put("url", adr.getLink());

                urls.add(url);
            }
            return urls;
        } catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not retrieve URLs: " + getId(), e);
        }
    }

    /**
     * Subclasses override these hooks. If a handler does not, it reports not-implemented for that
     * key.
     */
    protected String getType() throws ApiException {
        throw new ApiNotImplementedException();
    }

    protected PropertyMap getData() throws ApiException {
        throw new ApiNotImplementedException();
    }

    protected D4wAddressDataClientBean getD4wAddressData() throws Exception {
        throw new ApiNotImplementedException();
    }

    protected D4wAddressPhoneClientBean[] getD4wAddressPhone() throws Exception {
        throw new ApiNotImplementedException();
    }

    protected D4wAddressEmailClientBean[] getD4wAddressMail() throws Exception {
        throw new ApiNotImplementedException();
    }

    protected D4wAddressLinkClientBean[] getD4wAddressLink() throws Exception {
        throw new ApiNotImplementedException();
    }
}
