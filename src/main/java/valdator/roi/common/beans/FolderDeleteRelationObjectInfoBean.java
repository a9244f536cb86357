/*
 * Mutable holder pairing a global object with a delete id, with plain getters and setters and no
 * checks.
 */
package valdator.roi.common.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

public class FolderDeleteRelationObjectInfoBean {
    private GlobalObjectClientBean globalObject;
    /**
     * Primitive long, so it reads 0 until set.
     */
    private long deleteId;

    public GlobalObjectClientBean getGlobalObject() {
        return globalObject;
    }

    public void setGlobalObject(final GlobalObjectClientBean globalObject) {
        this.globalObject = globalObject;
    }

    public long getDeleteId() {
        return deleteId;
    }

    public void setDeleteId(final long deleteId) {
        this.deleteId = deleteId;
    }

}
