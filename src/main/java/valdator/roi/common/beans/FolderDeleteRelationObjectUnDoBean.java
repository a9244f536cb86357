/*
 * Mutable holder for undo data of a folder delete: the starting folder and starting object, a
 * delete id, and one object with its folder path, all set and read through plain accessors without
 * checks.
 */
package valdator.roi.common.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

public class FolderDeleteRelationObjectUnDoBean {
    private FolderObjectClientBean startFolder;
    private GlobalObjectClientBean startUndoObject;
    /**
     * Boxed Long, so it stays null until set, unlike the primitive delete id in
     * FolderDeleteRelationObjectInfoBean.
     */
    private Long deleteId;

    private GlobalObjectClientBean myObject;
    /**
     * Starts as an empty string rather than null, so readers get an empty path until one is set.
     */
    private String myObjectFolderPath = "";

    public FolderObjectClientBean getStartFolder() {
        return startFolder;
    }

    public void setStartFolder(FolderObjectClientBean startFolder) {
        this.startFolder = startFolder;
    }

    public GlobalObjectClientBean getStartUndoObject() {
        return startUndoObject;
    }

    public void setStartUndoObject(GlobalObjectClientBean startUndoObject) {
        this.startUndoObject = startUndoObject;
    }

    public Long getDeleteId() {
        return deleteId;
    }

    public void setDeleteId(Long deleteId) {
        this.deleteId = deleteId;
    }

    public GlobalObjectClientBean getMyObject() {
        return myObject;
    }

    public void setMyObject(GlobalObjectClientBean myObject) {
        this.myObject = myObject;
    }

    public String getMyObjectFolderPath() {
        return myObjectFolderPath;
    }

    public void setMyObjectFolderPath(String myObjectFolderPath) {
        this.myObjectFolderPath = myObjectFolderPath;
    }

}
