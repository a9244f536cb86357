/*
 * Holds the parts of one mail recipient found by a search and builds a display address from them.
 */
package valdator.roi.ejb.common;

public class  MailSearchBean {

    private String firstName = null;

    private String name = null;

    private String mailAddress = null;

    private String completeAddress = null;

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMailAddress() {
        return this.mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    /**
     * The address is built once and cached. Example: first name F, name N and address M give "F N
     * <M>", and an address alone gives just "M". Later setter calls on the name fields do not
     * change the cached value unless setCompleteAddress resets it.
     */
    public String getCompleteAddress() {
        if (this.completeAddress == null) {
            String s = "";
            if (this.firstName != null) {
                s += this.firstName + " ";
            }
            if (this.name != null) {
                s += this.name + " ";
            }
            boolean sk = false;
            if (s.length() > 0) {
                s += "<";
                sk = true;
            }
            if (this.mailAddress != null) {
                s += this.mailAddress;
                s += ((sk) ? ">" : "");
            }
            this.completeAddress = s;
        }
        return this.completeAddress;
    }

    public void setCompleteAddress(String completeAddress) {
        this.completeAddress = completeAddress;
    }
}
