package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * A grantee of an ACL deeper in a folder tree who cannot read a folder on the way there (a result of
 * FolderTreeAccessStructure.findNonGrantedFolderTrees), with the ids and path links the mask shows.
 */
public class FolderTreeAccessStructureProtocolBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private String grantee;
   private Long granteeId;
   private String type;
   private String acl;
   private Long aclId;
   private String path;
   private Long pathId;
   private String originAcl;
   private Long originAclId;
   private String originPath;
   private Long originPathId;
   private Long granteeFolderId;
   private String granteeStartId;
   private String granteeChainId;
   private String aclStartId;
   private String aclChainId;
   private String pathStartId;
   private String pathChainId;
   private String originAclStartId;
   private String originAclChainId;
   private String originPathStartId;
   private String originPathChainId;

   public String getGrantee() {
      return grantee;
   }

   public void setGrantee(String grantee) {
      this.grantee = grantee;
   }

   public Long getGranteeId() {
      return granteeId;
   }

   public void setGranteeId(Long granteeId) {
      this.granteeId = granteeId;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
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

   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public Long getPathId() {
      return pathId;
   }

   public void setPathId(Long pathId) {
      this.pathId = pathId;
   }

   public String getOriginAcl() {
      return originAcl;
   }

   public void setOriginAcl(String originAcl) {
      this.originAcl = originAcl;
   }

   public Long getOriginAclId() {
      return originAclId;
   }

   public void setOriginAclId(Long originAclId) {
      this.originAclId = originAclId;
   }

   public String getOriginPath() {
      return originPath;
   }

   public void setOriginPath(String originPath) {
      this.originPath = originPath;
   }

   public Long getOriginPathId() {
      return originPathId;
   }

   public void setOriginPathId(Long originPathId) {
      this.originPathId = originPathId;
   }

   public Long getGranteeFolderId() {
      return granteeFolderId;
   }

   public void setGranteeFolderId(Long granteeFolderId) {
      this.granteeFolderId = granteeFolderId;
   }

   public String getGranteeStartId() {
      return granteeStartId;
   }

   public void setGranteeStartId(String granteeStartId) {
      this.granteeStartId = granteeStartId;
   }

   public String getGranteeChainId() {
      return granteeChainId;
   }

   public void setGranteeChainId(String granteeChainId) {
      this.granteeChainId = granteeChainId;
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

   public String getPathStartId() {
      return pathStartId;
   }

   public void setPathStartId(String pathStartId) {
      this.pathStartId = pathStartId;
   }

   public String getPathChainId() {
      return pathChainId;
   }

   public void setPathChainId(String pathChainId) {
      this.pathChainId = pathChainId;
   }

   public String getOriginAclStartId() {
      return originAclStartId;
   }

   public void setOriginAclStartId(String originAclStartId) {
      this.originAclStartId = originAclStartId;
   }

   public String getOriginAclChainId() {
      return originAclChainId;
   }

   public void setOriginAclChainId(String originAclChainId) {
      this.originAclChainId = originAclChainId;
   }

   public String getOriginPathStartId() {
      return originPathStartId;
   }

   public void setOriginPathStartId(String originPathStartId) {
      this.originPathStartId = originPathStartId;
   }

   public String getOriginPathChainId() {
      return originPathChainId;
   }

   public void setOriginPathChainId(String originPathChainId) {
      this.originPathChainId = originPathChainId;
   }
}
