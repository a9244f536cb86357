/*
 * Holder form for the address export search. It keeps the search fields as strings, all starting
 * empty, plus a free query, a string of address ids and a Hashtable of named attributes.
 * copyValues forwards only the query and address ids, each only when non-empty, to a
 * D4wAddressExportSearchListActionForm and then runs the inherited copy; the individual address
 * fields are not forwarded. Attributes are stored through setAttribute and read through
 * getAttribute or the whole table.
 */
package valdator.desk4web.address.list.actionforms;

import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;

import java.util.Hashtable;

public class D4wAddressExportSearchListHolderActionForm extends BaseListHolderActionForm {

    private String addressQuery = "";
    private String addressDescription = "";
    private String addressToDate = "";
    private String addressFromDate = "";
    private String addressGivenName = "";
    private String addressSurName = "";
    private String addressStreet = "";
    private String addressZip = "";
    private String addressCity = "";
    private String addressCompanyName = "";
    private String addressEmail = "";
    private String addressNote = "";
    private String query = "";
    private String addressIds = "";
    /**
     * Hashtable rejects null keys and values; setAttribute skips null values before calling put.
     */
    private Hashtable attributes = new Hashtable();

    public D4wAddressExportSearchListHolderActionForm() {
    }

    public void copyValues(BaseListActionForm blaf) {
        // Any form type other than the search list form fails here with ClassCastException, before
        // anything is copied.
        D4wAddressExportSearchListActionForm actionForm = (D4wAddressExportSearchListActionForm) blaf;
        // Empty strings are skipped, so a blank holder never clears a query or id string already
        // set on the target form.
        if (this.getQuery() != null && !this.getQuery().equals("")) {
            actionForm.setQuery(this.getQuery());
        }
        if (this.getAddressIds() != null && !this.getAddressIds().equals("")) {
            actionForm.setAddressIds(this.getAddressIds());
        }

        super.copyValues(blaf);

    }


    public String getAddressQuery() {
        return addressQuery;
    }

    public void setAddressQuery(String s) {
        addressQuery = s;
    }

    public String getAddressDescription() {
        return addressDescription;
    }

    public void setAddressDescription(String s) {
        addressDescription = s;
    }

    public String getAddressToDate() {
        return addressToDate;
    }

    public void setAddressToDate(String s) {
        addressToDate = s;
    }

    public String getAddressFromDate() {
        return addressFromDate;
    }

    public void setAddressFromDate(String s) {
        addressFromDate = s;
    }

    public String getAddressGivenName() {
        return addressGivenName;
    }

    public void setAddressGivenName(String s) {
        addressGivenName = s;
    }

    public String getAddressSurName() {
        return addressSurName;
    }

    public void setAddressSurName(String s) {
        addressSurName = s;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public void setAddressStreet(String s) {
        addressStreet = s;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public void setAddressZip(String s) {
        addressZip = s;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String s) {
        addressCity = s;
    }

    public String getAddressCompanyName() {
        return addressCompanyName;
    }

    public void setAddressCompanyName(String s) {
        addressCompanyName = s;
    }

    public String getAddressEmail() {
        return addressEmail;
    }

    public void setAddressEmail(String s) {
        addressEmail = s;
    }

    public String getAddressNote() {
        return addressNote;
    }

    public void setAddressNote(String s) {
        addressNote = s;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String s) {
        query = s;
    }

    public String getAddressIds() {
        return addressIds;
    }

    public void setAddressIds(String s) {
        addressIds = s;
    }

    /**
     * Returns null when no attribute has that name.
     */
    public Object getAttribute(String s) {
        return attributes.get(s);
    }

    /**
     * Returns the live table, so entries put through it bypass setAttribute's null check.
     */
    public Hashtable getAttributes() {
        return attributes;
    }

    /**
     * A null value is ignored and any existing entry under name stays. Otherwise the previous
     * entry is removed and value stored, so a name always maps to the latest non-null value.
     */
    public void setAttribute(String name, Object value) {
        if (value != null) {
            if (attributes.containsKey(name)) {
                attributes.remove(name);
            }
            attributes.put(name, value);
        }
    }
}
