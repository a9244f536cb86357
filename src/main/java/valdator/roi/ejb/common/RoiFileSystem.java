package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The objects of a session as a file system: paths of folders created as needed, documents put
 * into paths, objects moved between folders, names checked and made unique, and the size of a
 * tree.
 */
public class RoiFileSystem {

   /** characters a name may not hold */
   public static final String NOT_ALLOWED_CHARS = "/\\:*?\"<>|";

   private SessionController sessionController;

   public RoiFileSystem(SessionController sessionController) {
      this.sessionController = sessionController;
   }

   /** the folder at the path below the root folder, the missing ones created */
   public FolderObjectClientBean createFullpath(String path) throws Exception {
      return createFullpath(path, sessionController.getRootFolder(), null, false);
   }

   /** as createFullpath(path); inheritOwner: new folders get the owner of their parent */
   public FolderObjectClientBean createFullpath(String path, boolean inheritOwner) throws Exception {
      return createFullpath(path, sessionController.getRootFolder(), null, inheritOwner);
   }

   public FolderObjectClientBean createFullpath(String path, FolderObjectClientBean baseFolder,
         AccessControlListObjectClientBean acl) throws Exception {
      return createFullpath(path, baseFolder, acl, false);
   }

   /**
    * the folder at the path below the base folder; missing folders are created with the ACL (null:
    * their parent's) and, when inheritOwner, the owner of their parent; a null base folder is the root.
    */
   public FolderObjectClientBean createFullpath(String path, FolderObjectClientBean baseFolder,
         AccessControlListObjectClientBean acl, boolean inheritOwner) throws Exception {
      FolderObjectClientBean folder = (baseFolder != null) ? baseFolder : sessionController.getRootFolder();
      StringTokenizer st = new StringTokenizer(path.replace('\\', '/'), "/");
      while (st.hasMoreTokens()) {
         String name = st.nextToken();
         GlobalObjectClientBean item = folder.getItem(name);
         if (item instanceof FolderObjectClientBean) {
            folder = (FolderObjectClientBean) item;
            continue;
         }
         if (item != null) {
            ExceptionUtils.handleException("Not a folder: " + name, "valdator.roi.remote.exception.FolderNotFound", 64);
         }
         FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sessionController);
         def.setName(name);
         def.setIsFolder(true);
         def.setAcl((acl != null) ? acl : folder.getAcl());
         if (inheritOwner) {
            def.setOwner(folder.getOwner());
         }
         def.setAddToFolderOption(folder);
         folder = (FolderObjectClientBean) sessionController.createGlobalObject(def);
      }
      return folder;
   }

   /** the folder yyyy/MM/dd of the date below the base folder, the missing ones created */
   public FolderObjectClientBean createDateFullpath(Date date, FolderObjectClientBean baseFolder,
         AccessControlListObjectClientBean acl) throws Exception {
      return createFullpath(new SimpleDateFormat("yyyy/MM/dd").format(date), baseFolder, acl, false);
   }

   /** a new file with the content in the folder at the path (the missing folders created) */
   public FileObjectClientBean putDocument(String name, InputStream content, String path,
         AccessControlListObjectClientBean acl, boolean overwrite) throws Exception {
      checkNameChars(name);
      FolderObjectClientBean folder = createFullpath(path, sessionController.getRootFolder(), acl, false);
      GlobalObjectClientBean existing = folder.getItem(name);
      if (existing instanceof FileObjectClientBean && overwrite) {
         ((FileObjectClientBean) existing).setContent(content);
         return (FileObjectClientBean) existing;
      }
      if (existing != null) {
         name = getUniqueName(new FolderObjectClientBean[] {folder}, null, name);
      }
      FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sessionController);
      def.setName(name);
      def.setAcl((acl != null) ? acl : folder.getAcl());
      def.setAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE,
            AttributeValue.newAttributeValueObject(sessionController.getFormatByFileName(name)));
      def.setAddToFolderOption(folder);
      FileObjectClientBean file = (FileObjectClientBean) sessionController.createGlobalObject(def);
      file.setContent(content);
      return file;
   }

   /** moves the object from one folder into another (it keeps its other folders) */
   public void move(FolderObjectClientBean fromFolder, FolderObjectClientBean toFolder, GlobalObjectClientBean object)
         throws Exception {
      checkMayObjectBeMoved(object, toFolder);
      if (fromFolder.getId().equals(toFolder.getId())) {
         return;
      }
      String fromPath = fromFolder.getAnyFolderPath();
      toFolder.addItem(object);
      fromFolder.removeItem(object);
      new MessageUtils().sendMoveEvent(object, fromPath, object.getName(), toFolder.getAnyFolderPath(), object.getName());
   }

   /** throws when the object may not go into the folder: a folder into itself or below */
   public void checkMayObjectBeMoved(GlobalObjectClientBean object, FolderObjectClientBean toFolder) throws Exception {
      if (object instanceof FolderObjectClientBean && isFolderInTheSamePath((FolderObjectClientBean) object, toFolder)) {
         ExceptionUtils.handleException("A folder cannot be moved into itself", "valdator.roi.remote.exception.WeHasACycle",
               105);
      }
   }

   /** the target is the folder or lies below it */
   public boolean isFolderInTheSamePath(FolderObjectClientBean folder, FolderObjectClientBean target) throws Exception {
      return isBelow(folder.getId(), target, new HashSet<Long>());
   }

   private boolean isBelow(Long folderId, GlobalObjectClientBean object, Set<Long> seen) throws Exception {
      if (object.getId().equals(folderId)) {
         return true;
      }
      if (!seen.add(object.getId())) {
         return false;
      }
      FolderObjectClientBean[] parents = object.getParents();
      if (parents != null) {
         for (FolderObjectClientBean parent : parents) {
            if (isBelow(folderId, parent, seen)) {
               return true;
            }
         }
      }
      return false;
   }

   /** throws when the name is empty or holds a character of NOT_ALLOWED_CHARS */
   public void checkNameChars(String name) throws Exception {
      checkNameCharsCustom(name, NOT_ALLOWED_CHARS);
   }

   public void checkNameCharsCustom(String name, String notAllowed) throws Exception {
      if (name == null || name.trim().length() == 0) {
         ExceptionUtils.handleException("The name is empty", "valdator.roi.remote.exception.NameNotAllowed", 107);
      }
      for (int i = 0; i < name.length(); i++) {
         if (notAllowed.indexOf(name.charAt(i)) >= 0) {
            ExceptionUtils.handleException("The name " + name + " may not hold " + name.charAt(i),
                  "valdator.roi.remote.exception.NameNotAllowed", 107);
         }
      }
   }

   /**
    * the name, or "name (n).ext" with the lowest n, free in all the folders; the name of the object
    * that may be overwritten counts as free.
    */
   public String getUniqueName(FolderObjectClientBean[] folders, GlobalObjectClientBean mayBeOverwritten, String name)
         throws Exception {
      String base = name;
      String ext = "";
      int dot = name.lastIndexOf('.');
      if (dot > 0) {
         base = name.substring(0, dot);
         ext = name.substring(dot);
      }
      String candidate = name;
      for (int n = 1; !isFree(folders, mayBeOverwritten, candidate); n++) {
         candidate = base + " (" + n + ")" + ext;
      }
      return candidate;
   }

   private boolean isFree(FolderObjectClientBean[] folders, GlobalObjectClientBean mayBeOverwritten, String name)
         throws Exception {
      if (folders != null) {
         for (FolderObjectClientBean folder : folders) {
            GlobalObjectClientBean item = folder.getItem(name);
            if (item != null && (mayBeOverwritten == null || !item.getId().equals(mayBeOverwritten.getId()))) {
               return false;
            }
         }
      }
      return true;
   }

   /** gives the object and everything below it the owner */
   public void leaveOwner(GlobalObjectClientBean object, DirectoryUserObjectClientBean owner) throws Exception {
      leaveOwner(object, owner, new HashSet<Long>());
   }

   private void leaveOwner(GlobalObjectClientBean object, DirectoryUserObjectClientBean owner, Set<Long> seen)
         throws Exception {
      if (!seen.add(object.getId())) {
         return;
      }
      if (object.getOwnerId().longValue() != owner.getId().longValue()) {
         SuperObjectClientBeanDefinition def = object.getNewDefinition(sessionController);
         def.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(owner));
         object.update(def);
      }
      if (object instanceof FolderObjectClientBean) {
         GlobalObjectClientBean[] items = ((FolderObjectClientBean) object).getItems();
         if (items != null) {
            for (GlobalObjectClientBean item : items) {
               leaveOwner(item, owner, seen);
            }
         }
      }
   }

   /**
    * the file of the language in the folder: name_&lt;language&gt;.ext, else the first file with the
    * extension; null when there is none.
    */
   public FileObjectClientBean findFileObjectInFolderWithLanguage(String path, Locale locale, String extension) {
      try {
         GlobalObjectClientBean folder = sessionController.findGlobalObjectByPath(path);
         if (!(folder instanceof FolderObjectClientBean)) {
            return null;
         }
         GlobalObjectClientBean[] items = ((FolderObjectClientBean) folder).getItems();
         if (items == null) {
            return null;
         }
         String suffix = "_" + locale.getLanguage() + "." + extension;
         FileObjectClientBean any = null;
         for (GlobalObjectClientBean item : items) {
            if (item instanceof FileObjectClientBean) {
               String name = item.getName().toLowerCase();
               if (name.endsWith(suffix.toLowerCase())) {
                  return (FileObjectClientBean) item;
               }
               if (any == null && name.endsWith("." + extension.toLowerCase())) {
                  any = (FileObjectClientBean) item;
               }
            }
         }
         return any;
      } catch (Exception e) {
         // a folder or file that cannot be read counts as missing
         return null;
      }
   }

   /** counts the files, folders and other objects below the object, down to the depth (0: all) */
   public RoiFileSystemInfoBean getFileSystemInfo(GlobalObjectClientBean object, int depth) throws Exception {
      long start = System.currentTimeMillis();
      RoiFileSystemInfoBean info = new RoiFileSystemInfoBean();
      info.setFullpath(object.getAnyFolderPath());
      count(object, 0, depth, object.getName(), info, new HashSet<Long>());
      info.setInfoTime(System.currentTimeMillis() - start);
      return info;
   }

   private void count(GlobalObjectClientBean object, int level, int depth, String path, RoiFileSystemInfoBean info,
         Set<Long> seen) throws Exception {
      if (!seen.add(object.getId())) {
         return;
      }
      if (level > info.getMaxDepth()) {
         info.setMaxDepth(level);
         info.setMaxDepthPath(path);
      }
      if (object instanceof FolderObjectClientBean) {
         if (level > 0) {
            info.setFolderCount(info.getFolderCount() + 1);
         }
         if (depth > 0 && level >= depth) {
            return;
         }
         GlobalObjectClientBean[] items = ((FolderObjectClientBean) object).getItems();
         if (items != null) {
            for (GlobalObjectClientBean item : items) {
               count(item, level + 1, depth, path + "/" + item.getName(), info, seen);
            }
         }
      } else if (object instanceof ContentInterface) {
         info.setFileCount(info.getFileCount() + 1);
         info.setFileSize(info.getFileSize() + ((ContentInterface) object).getContentSize());
      } else {
         info.setOtherObjectCount(info.getOtherObjectCount() + 1);
      }
   }
}
