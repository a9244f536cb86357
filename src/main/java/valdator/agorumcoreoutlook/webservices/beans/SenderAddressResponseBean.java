/*
 * Adds a sender address to the generic response, starting as an empty string so an unset address
 * reads as empty, not null.
 */
package valdator.agorumcoreoutlook.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

public class SenderAddressResponseBean extends DynaGenericResponseBean {

    String senderAddress = "";

    public String getSenderAddress() { return senderAddress; }
    public void setSenderAddress(String senderAddress) { this.senderAddress = senderAddress; }
}
