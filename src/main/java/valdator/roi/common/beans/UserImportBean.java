package valdator.roi.common.beans;

/**
 * Holds the data for one imported user. Every field is a string, and this class neither checks nor
 * converts any value. A field that is never set stays null.
 */
public class UserImportBean {
    /**
     * mode is stored exactly as given. This class does not restrict it to any set of values.
     */
    private String mode;
    private String uid;
    /**
     * sambaLMPassword and sambaNTPassword are kept and returned exactly as supplied. This bean
     * does not hash, encode or clear them.
     */
    private String sambaLMPassword;
    /**
     * uidNumber is held as a string, so a non-numeric value passes through here unchanged and can
     * only fail where it is parsed.
     */
    private String uidNumber;
    private String cn;
    private String agorumcoreAccount;
    private String sambaNTPassword;
    private String givenName;
    private String surName;
    private String description;
    private String mailPrimaryAddress;

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the sambaLMPassword
     */
    public String getSambaLMPassword() {
        return sambaLMPassword;
    }

    /**
     * @param sambaLMPassword the sambaLMPassword to set
     */
    public void setSambaLMPassword(String sambaLMPassword) {
        this.sambaLMPassword = sambaLMPassword;
    }

    /**
     * @return the uidNumber
     */
    public String getUidNumber() {
        return uidNumber;
    }

    /**
     * @param uidNumber the uidNumber to set
     */
    public void setUidNumber(String uidNumber) {
        this.uidNumber = uidNumber;
    }

    /**
     * @return the cn
     */
    public String getCn() {
        return cn;
    }

    /**
     * @param cn the cn to set
     */
    public void setCn(String cn) {
        this.cn = cn;
    }

    /**
     * @return the agorumcoreAccount
     */
    public String getAgorumcoreAccount() {
        return agorumcoreAccount;
    }

    /**
     * @param agorumcoreAccount the agorumcoreAccount to set
     */
    public void setAgorumcoreAccount(String agorumcoreAccount) {
        this.agorumcoreAccount = agorumcoreAccount;
    }

    /**
     * @return the sambaNTPassword
     */
    public String getSambaNTPassword() {
        return sambaNTPassword;
    }

    /**
     * @param sambaNTPassword the sambaNTPassword to set
     */
    public void setSambaNTPassword(String sambaNTPassword) {
        this.sambaNTPassword = sambaNTPassword;
    }

    /**
     * @return the givenname
     */
    public String getGivenName() {
        return givenName;
    }

    /**
     * @param givenName the givenname to set
     */
    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    /**
     * @return the surName
     */
    public String getSurName() {
        return surName;
    }

    /**
     * @param surName the surName to set
     */
    public void setSurName(String surName) {
        this.surName = surName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the mailPrimaryAddress
     */
    public String getMailPrimaryAddress() {
        return mailPrimaryAddress;
    }

    /**
     * @param mailPrimaryAddress the mailPrimaryAddress to set
     */
    public void setMailPrimaryAddress(String mailPrimaryAddress) {
        this.mailPrimaryAddress = mailPrimaryAddress;
    }

    /**
     * @return the mode
     */
    public String getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(String mode) {
        this.mode = mode;
    }
}
