package valdator.agorumcoreoutlook.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request to the configured mail storage (OutlookMailStorageInterface): the attributes of the mail
 * as names and values paired by index, and for an update the id of the stored object.
 */
public class MailStorageRequestBean extends DynaGenericRequestBean {
    private String[] attributeNames;
    private String[] attributeValues;
    private Long objectId;

    public String[] getAttributeNames() {
        return attributeNames;
    }
    public void setAttributeNames(String[] attributeNames) {
        this.attributeNames = attributeNames;
    }
    public String[] getAttributeValues() {
        return attributeValues;
    }
    public void setAttributeValues(String[] attributeValues) {
        this.attributeValues = attributeValues;
    }
    public Long getObjectId() {
        return objectId;
    }
    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }
}
