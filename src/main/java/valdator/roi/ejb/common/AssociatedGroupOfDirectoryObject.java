package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;

import java.io.Serializable;

/**
 * A group a user or group is a member of, and how far up (1: directly).
 */
public class AssociatedGroupOfDirectoryObject implements Serializable {

   private static final long serialVersionUID = 1L;

   private DirectoryObjectClientBean directoryObject;
   private int depth;

   public AssociatedGroupOfDirectoryObject(DirectoryObjectClientBean directoryObject, int depth) {
      this.directoryObject = directoryObject;
      this.depth = depth;
   }

   public DirectoryObjectClientBean getDirectoryObjectClientBean() {
      return directoryObject;
   }

   public int getDepth() {
      return depth;
   }
}
