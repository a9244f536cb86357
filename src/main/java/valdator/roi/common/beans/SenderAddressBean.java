/*
 * Holds a sender address and whether it is the default one, with plain accessors and no
 * validation.
 */
package valdator.roi.common.beans;

public class SenderAddressBean {
    private String fromAddress;
    /**
     * false until set.
     */
    private boolean defaultFromAddress;

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(final String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public boolean isDefaultFromAddress() {
        return defaultFromAddress;
    }

    public void setDefaultFromAddress(final boolean defaultFromAddress) {
        this.defaultFromAddress = defaultFromAddress;
    }

}
