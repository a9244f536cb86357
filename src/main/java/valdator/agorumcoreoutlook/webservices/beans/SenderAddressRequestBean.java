package valdator.agorumcoreoutlook.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request for the sender address of a mail: its recipients' addresses and a lookup for the folder
 * it is written in.
 */
public class SenderAddressRequestBean extends DynaGenericRequestBean {
    private String[] addresses;
    private ObjectLookupBean folder;

    public String[] getAddresses() {
        return addresses;
    }
    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }
    public ObjectLookupBean getFolder() {
        return folder;
    }
    public void setFolder(ObjectLookupBean folder) {
        this.folder = folder;
    }
}
