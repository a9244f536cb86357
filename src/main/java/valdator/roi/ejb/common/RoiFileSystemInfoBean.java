package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * The size of a tree of objects: how many files (and their bytes), folders and other objects, how
 * deep it goes (and the path there), and how long counting took.
 */
public class RoiFileSystemInfoBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private String fullpath;
   private long fileCount;
   private long folderCount;
   private long otherObjectCount;
   private long fileSize;
   private int maxDepth;
   private String maxDepthPath;
   private long infoTime;

   public String getFullpath() {
      return fullpath;
   }

   public void setFullpath(String fullpath) {
      this.fullpath = fullpath;
   }

   public long getFileCount() {
      return fileCount;
   }

   public void setFileCount(long fileCount) {
      this.fileCount = fileCount;
   }

   public long getFolderCount() {
      return folderCount;
   }

   public void setFolderCount(long folderCount) {
      this.folderCount = folderCount;
   }

   public long getOtherObjectCount() {
      return otherObjectCount;
   }

   public void setOtherObjectCount(long otherObjectCount) {
      this.otherObjectCount = otherObjectCount;
   }

   public long getFileSize() {
      return fileSize;
   }

   public void setFileSize(long fileSize) {
      this.fileSize = fileSize;
   }

   public int getMaxDepth() {
      return maxDepth;
   }

   public void setMaxDepth(int maxDepth) {
      this.maxDepth = maxDepth;
   }

   public String getMaxDepthPath() {
      return maxDepthPath;
   }

   public void setMaxDepthPath(String maxDepthPath) {
      this.maxDepthPath = maxDepthPath;
   }

   public long getInfoTime() {
      return infoTime;
   }

   public void setInfoTime(long infoTime) {
      this.infoTime = infoTime;
   }
}
