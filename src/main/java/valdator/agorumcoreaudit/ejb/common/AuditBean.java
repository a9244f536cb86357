/*
 * Snapshot of the values last logged for one object in a transaction. AuditHelper caches it per
 * object id and compares each new call against it.
 */
package valdator.agorumcoreaudit.ejb.common;

import valdator.api.common.beans.common.PropertyMap;

import java.util.Date;

public class AuditBean implements Cloneable
{
    public Long id;
    public Long commitId;
    public Long referenceObject;
    public String objectUuid;
    public Date actionDate;
    public String userUuid;
    public String objectClassname;
    public String objectName;
    public int action;
    public String leftObjectUuid;
    public String rightObjectUuid;
    public PropertyMap attributes;
    
    /**
     * This is a shallow copy, so the clone shares the attributes map and the actionDate with this
     * bean.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
    
}
