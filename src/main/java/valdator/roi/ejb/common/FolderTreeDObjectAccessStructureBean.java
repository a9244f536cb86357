package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of FolderTreeAccessStructure's tree for one user or group: the ACL where it changes, the depth, and
 * whether the folder is shown (it or a folder below it has an ACL of its own).
 */
public class FolderTreeDObjectAccessStructureBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private AccessControlListObjectClientBean acl;
   private GlobalObjectClientBean object;
   private ArrayList parents;
   private ArrayList childs;
   private int depth;
   private boolean visible;

   public AccessControlListObjectClientBean getAcl() {
      return acl;
   }

   public void setAcl(AccessControlListObjectClientBean acl) {
      this.acl = acl;
   }

   public GlobalObjectClientBean getObject() {
      return object;
   }

   public void setObject(GlobalObjectClientBean object) {
      this.object = object;
   }

   public ArrayList getParents() {
      return parents;
   }

   public void setParents(ArrayList parents) {
      this.parents = parents;
   }

   public ArrayList getChilds() {
      return childs;
   }

   public void setChilds(ArrayList childs) {
      this.childs = childs;
   }

   public int getDepth() {
      return depth;
   }

   public void setDepth(int depth) {
      this.depth = depth;
   }

   public boolean getVisible() {
      return visible;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }
}
