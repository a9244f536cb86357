package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import java.io.Serializable;

/**
 * A folder of the access structure of a user or group (FolderTreeAccessStructure.getDObjectAccessStructure):
 * name, depth, its ACL where it changes, the access level (0 none, 1 see, 2 add items, 3 write, 4 delete)
 * and the path information the mask shows (pathInfo: the web UI's PathInfoBean).
 */
public class FolderTreeDObjectAccessStructureProtocolBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private String name;
   private FolderObjectClientBean folderObject;
   private int depth;
   private String inset;
   private String acl;
   private Long aclId;
   private long accessLevel;
   private Object pathInfo;
   private String aclStartId;
   private String aclChainId;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public FolderObjectClientBean getFolderObject() {
      return folderObject;
   }

   public void setFolderObject(FolderObjectClientBean folderObject) {
      this.folderObject = folderObject;
   }

   public int getDepth() {
      return depth;
   }

   public void setDepth(int depth) {
      this.depth = depth;
   }

   public String getInset() {
      return inset;
   }

   public void setInset(String inset) {
      this.inset = inset;
   }

   public String getAcl() {
      return acl;
   }

   public void setAcl(String acl) {
      this.acl = acl;
   }

   public Long getAclId() {
      return aclId;
   }

   public void setAclId(Long aclId) {
      this.aclId = aclId;
   }

   public long getAccessLevel() {
      return accessLevel;
   }

   public void setAccessLevel(long accessLevel) {
      this.accessLevel = accessLevel;
   }

   public Object getPathInfo() {
      return pathInfo;
   }

   public void setPathInfo(Object pathInfo) {
      this.pathInfo = pathInfo;
   }

   public String getAclStartId() {
      return aclStartId;
   }

   public void setAclStartId(String aclStartId) {
      this.aclStartId = aclStartId;
   }

   public String getAclChainId() {
      return aclChainId;
   }

   public void setAclChainId(String aclChainId) {
      this.aclChainId = aclChainId;
   }
}
