/*
 * Builds an undo description for an object removed through folder-delete relations. It starts at
 * the object and follows the first matching relation leftward, prepending each parent's name to
 * the folder path. The walk stops at a left object whose expiration time is 0, which is recorded
 * as the start folder, with the object reached before it as the start undo object. The shorter
 * overloads supply null for the delete id, the relation or both.
 */
package valdator.roi.common.utils;

import valdator.roi.common.beans.FolderDeleteRelationObjectUnDoBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;

public class FolderDeleteRelationObjectUtils {

  public FolderDeleteRelationObjectUnDoBean getFolderDeleteRelationObjectUnDoBean(GlobalObjectClientBean clientBean) throws Exception {
    return getFolderDeleteRelationObjectUnDoBean(clientBean, (Long) null, (FolderDeleteRelationObjectClientBean) null);
  }

  public FolderDeleteRelationObjectUnDoBean getFolderDeleteRelationObjectUnDoBean(GlobalObjectClientBean clientBean,
      FolderDeleteRelationObjectClientBean delRelation) throws Exception {
    return getFolderDeleteRelationObjectUnDoBean(clientBean, (Long) null, delRelation);
  }

  /**
   * Creates the bean, records the delete id and the starting object, then fills the rest by the
   * recursive walk.
   */
  public FolderDeleteRelationObjectUnDoBean getFolderDeleteRelationObjectUnDoBean(GlobalObjectClientBean clientBean, Long deleteId,
      FolderDeleteRelationObjectClientBean delRelation) throws Exception {
    FolderDeleteRelationObjectUnDoBean folderDeleteRelationObjectUnDoBean = new FolderDeleteRelationObjectUnDoBean();
    folderDeleteRelationObjectUnDoBean.setDeleteId(deleteId);
    folderDeleteRelationObjectUnDoBean.setMyObject(clientBean);
    getFolderDeleteRelationObjectUnDoBean(clientBean, deleteId, folderDeleteRelationObjectUnDoBean, delRelation);
    return folderDeleteRelationObjectUnDoBean;
  }

  public void getFolderDeleteRelationObjectUnDoBean(GlobalObjectClientBean clientBean, Long deleteId,
      FolderDeleteRelationObjectUnDoBean folderDeleteRelationObjectUnDoBean) throws Exception {
    getFolderDeleteRelationObjectUnDoBean(clientBean, deleteId, folderDeleteRelationObjectUnDoBean, null);
  }

  /**
   * With no deleteId, a given delRelation is used alone; otherwise all leftward folder-delete
   * relations are used. With a deleteId, relations are filtered by their DELETEID attribute
   * instead. Recursive steps pass no relation, so delRelation affects only the first level.
   */
  public void getFolderDeleteRelationObjectUnDoBean(GlobalObjectClientBean clientBean, Long deleteId,
      FolderDeleteRelationObjectUnDoBean folderDeleteRelationObjectUnDoBean, FolderDeleteRelationObjectClientBean delRelation) throws Exception {
    RelationObjectClientBean[] rel = null;

    if (deleteId == null) {
      if (delRelation == null) {
        rel = clientBean.getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
      } else {
        rel = new RelationObjectClientBean[] { delRelation };
      }
    } else {
      rel = clientBean.getRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME, FolderDeleteRelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, FolderDeleteRelationObjectClientBean.CLASS_NAME, "DELETEID", deleteId);
    }
    if (rel != null) {
      int len = rel.length;
      // only the first relation is followed
      if (len > 0) {
        GlobalObjectClientBean lo = null;
        try {
          // If fetching the left object fails, lo stays null, nothing is recorded, and the walk
          // ends without a start folder.
          lo = rel[0].getLeftObject();
        } catch (Exception nef) {

        }
        // This left object must be a FolderObjectClientBean, or the cast throws
        // ClassCastException.
        if (lo != null && lo.getExpirationDate().getTime() == 0) {
          folderDeleteRelationObjectUnDoBean.setStartFolder((FolderObjectClientBean) lo);
          folderDeleteRelationObjectUnDoBean.setStartUndoObject(clientBean);
        } else if (lo != null) {
          // Each parent is placed in front of the path built so far, so walking up through B and
          // then A gives "/A/B" followed by the earlier value.
          folderDeleteRelationObjectUnDoBean.setMyObjectFolderPath("/" + lo.getName() + folderDeleteRelationObjectUnDoBean.getMyObjectFolderPath());
          getFolderDeleteRelationObjectUnDoBean(lo, deleteId, folderDeleteRelationObjectUnDoBean);
        }
      }
    } else {
      // A null relation array makes the object itself the undo start, with no start folder. An
      // empty array sets nothing.
      folderDeleteRelationObjectUnDoBean.setStartUndoObject(clientBean);
    }
  }
}
