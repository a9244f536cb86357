/*
 * Keeps a per-session cache of files that were recently deleted or moved away, so that a later
 * create or move onto the same path can return the earlier object instead of a new one. deleteFile
 * and moveFile record entries, and createFile and moveFile consume them. Every entry is stored
 * twice: the lowercased path maps to a ReuseFileObject, and the object's id string maps back to
 * that path key. Each public operation resets changedIds and fills it with the ids it touched,
 * while reusedId, copiedObjectFrom and copiedObjectTo hold results for the caller to read
 * afterwards.
 */
package valdator.roiprotocols.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.utils.AccessOrderHashEntry;
import valdator.roi.behavior.BehaviorManager;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.CopyUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class ReuseFileHandler {

  private SessionController sessController = null;

  /**
   * Set by moveFile whenever a valid cache entry is found for the destination path. Nothing here
   * clears it, so it can still hold an id from an earlier call.
   */
  private String reusedId = null;

  /**
   * Replaced by a new Vector at the start of deleteFile, moveFile and createFile. The same id can
   * be added more than once in one call, for example the reused id in moveFile.
   */
  private Vector changedIds = new Vector();

  /**
   * This field and copiedObjectTo are set only when a moved entry is reused by making a full copy.
   * No call clears them, so after a call without a copy they still describe the last copy made.
   */
  private GlobalObjectClientBean copiedObjectFrom = null;

  private GlobalObjectClientBean copiedObjectTo = null;

  /**
   * Optional; when it is null, copies run without the before and after hooks.
   */
  private ReuseCopyCallback copyCallback = null;

  public ReuseFileHandler(SessionController sessController) {
    this.sessController = sessController;
  }

  /**
   * Only content objects are handled; for anything else, such as a folder, the method returns
   * false after resetting changedIds. Deletion needs all three checks in the condition to pass.
   * Otherwise ExceptionUtils.handleException reports the NoAccess case, and if that returns, the
   * result is false.
   */
  public boolean deleteFile(GlobalObjectClientBean globalObject, String parentPath) throws Exception {
    // do nothing if its a folder
    changedIds = new Vector();
    if (globalObject instanceof ContentInterface) {
      if (globalObject.mayBeDeleted()
          && globalObject.checkEffectiveAccess(16L) && !isLocked(globalObject)) {
        // Runs before the cache or the folder is changed.
        BehaviorManager.beforeDelete(globalObject, null, true);

        SessionController sessController = getSessionController();
        FolderObjectClientBean parentFolder = (FolderObjectClientBean) sessController
            .findGlobalObjectByPath(parentPath);

        String fullPath = parentPath + "/" + globalObject.getName();
        // Records the file as deleted (deleted=true, moved=false). For deletes, the cache key and
        // the entry's fullPath are the same lowercased path.
        ReuseFileObject rfo = new ReuseFileObject(fullPath, parentPath, globalObject.getName(), globalObject,
            parentFolder, true, false);
        
        GenericCache gc = getCache();
        
        // invalidate old entries
        if(gc.contains(fullPath.toLowerCase())){
          invalidateCache(gc, fullPath.toLowerCase());
        }
        
        System.err.println("Delete: remember: " + fullPath + ", id: " + globalObject.getId());
        System.err.println("RFO HashCode: " + rfo.hashCode());
        // check if there are double entries
        checkDoubleEntries(gc, fullPath.toLowerCase());
        String key = fullPath.toLowerCase();
        // Path-to-entry and id-to-path are written as a pair; invalidateInCache relies on the id
        // entry to find the path.
        gc.put(key, rfo);
        gc.put(rfo.getGlobalObject().getId() + "", key);
        parentFolder.removeItem(globalObject);
        changedIds.addElement(globalObject.getId());

        // if its not in the trash can we move it to the trash can
        if (!globalObject.hasParents()) {
          setExpirationDate10Minutes(globalObject);
          parentFolder.addDeletedItem(globalObject);
        }
        return true;
      } else {
        ExceptionUtils.handleException("File '" + parentPath + "/" + globalObject.getName() + "' cannot be deleted.",
            "valdator.roi.remote.exception.NoAccess", 21);
      }
    }
    return false;
  }

  /**
   * Any exception from checkLock counts as locked, not only lock conflicts, so deleteFile refuses
   * the delete in those cases too.
   */
  private boolean isLocked(GlobalObjectClientBean globalObject) {
    boolean isLocked = false;
    try {
      LockUtils lockUtils = new LockUtils();
      lockUtils.checkLock(globalObject.getSessionController(), globalObject, null);
    } catch (Exception ex) {
      isLocked = true;
    }
    return isLocked;
  }

  
  /**
   * Uses the id entry to find the path key, then removes both. Exceptions are swallowed, so an
   * unknown id does nothing beyond whatever removal already ran.
   */
  public void invalidateInCache(String id){
    GenericCache gc = getCache();
    try{
      String otherPath = (String)gc.get(id);
      gc.remove(id);
      gc.remove(otherPath.toLowerCase());
    }catch(Exception ex){}
  }
  
  /**
   * Removes the id entry of the ReuseFileObject stored under path, then the path key itself. When
   * path is actually an id key, as checkDoubleEntries may pass, the cast fails, the failure is
   * ignored, and only that key is removed.
   */
  private void invalidateCache(GenericCache gc, String path){
    try{
      ReuseFileObject rfo = (ReuseFileObject)gc.get(path);
      if(rfo != null){
        gc.remove(rfo.getGlobalObject().getId() + "");
      }
    }catch(Exception ex){}
    gc.remove(path);
  }
  
  /**
   * Returns the reused entry's fullPath when a different, still accessible object was reused for
   * the destination. Returns null for a plain move, for a move onto the same object, or when the
   * source is not content.
   */
  public String moveFile(String fromPath, String toPath, String fromName, String toName) throws Exception {
    changedIds = new Vector();
    System.err.println("Moving " + fromName + " from: " + fromPath + " to " + toPath + " " + toName);
    String copyiedFullPath = null;
    
    GenericCache gc = getCache();
    SessionController sessController = getSessionController();

    // dont handle folders
    GlobalObjectClientBean sourceObject = sessController.findGlobalObjectByPath(fromPath + "/" + fromName);
    if (sourceObject instanceof ContentInterface) {
      
      FolderObjectClientBean folder = (FolderObjectClientBean) sessController.findGlobalObjectByPath(fromPath);
      
      boolean fileWasReused = false;
      // try to use an existing file
      if (gc.contains((toPath + "/" + toName).toLowerCase())) {
        System.err.println("Move, ReUsing: " + toPath + "/" + toName);
        ReuseFileObject rfo = (ReuseFileObject) gc.get((toPath + "/" + toName).toLowerCase());
        System.err.println("RFO HashCode: " + rfo.hashCode());
        copyiedFullPath = rfo.getFullPath();
        System.err.println("FullPath: " + copyiedFullPath);
        
        
        boolean objectIsValid = true;

        // Reading both main objects checks that the cached beans still work. If either read
        // throws, the entry is ignored and the plain-move branch below runs.
        try{
          rfo.getGlobalObject().getMainObject().getName();
          rfo.getParentFolder().getMainObject().getName();
        }catch (Exception ex) {
          System.err.println("Exception getting the MainObject: ");
          ex.printStackTrace(System.err);
          objectIsValid = false;
        }
          

        // the objects of the reuse file object may no longer be accessible
        if(objectIsValid){

          System.err.println("found a valid reusable file");
          fileWasReused = true;
          this.reusedId = rfo.getGlobalObject().getId() + "";
          System.err.println("id of reused: " + reusedId);
          changedIds.addElement(rfo.getGlobalObject().getId());
          GlobalObjectClientBean reusedObject = rfo.getGlobalObject();

          // The source is itself the cached object, so only the two cache entries are dropped, and
          // null is returned.
          if (reusedObject.getId().longValue() == sourceObject.getId().longValue()) {
            // its the same file so do nothing
            invalidateCache(gc, (toPath + "/" + toName).toLowerCase());
            invalidateCache(gc, (fromPath + "/" + fromName).toLowerCase());
            changedIds.addElement(sourceObject.getId());
            System.err.println("doing nothing, it was the same object");
            copyiedFullPath = null;
          } else {

            // Clears the trash expiration so the reused object is not expired later.
            if (reusedObject.getExpirationDate() != null && reusedObject.getExpirationDate().getTime() != 0) {
              reusedObject.setExpirationDate(null);
            }
            
            // clear it from attempted behaviors
            reusedObject.setFlags(reusedObject.getFilteredFlags());
            changedIds.addElement(reusedObject.getId());
            String copyName = reusedObject.getName();
            String aName = copyName;

            // For a moved entry, orgName is the name the object had before that earlier move.
            if (rfo.isMoved()) {
              aName = rfo.getOrgName();
            }

            // check if it has been moved before
            if (rfo.isMoved()) {
              // Example: a.doc was moved to a.tmp, and the temp file ~x.tmp is now moved to a.doc.
              // The original object is renamed back from a.tmp to a.doc. A full copy named a.tmp
              // is then added to the destination folder, and the content of ~x.tmp is streamed
              // into the original below, which keeps its id.
              System.err.println("  it has been moved before");
              // copy the content of the file and file
              System.err.println("  make a copy of it");
              SuperObjectClientBeanDefinition def1 = reusedObject.getNewDefinition(sessController);
              def1.setSystemOption("ForceEA", "true");
              def1.setSystemOption("PerformUpdateCallbacks", "");
              def1.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue
                  .newAttributeValueObject(aName));
              reusedObject.update(def1);
              
              GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)reusedObject.getDefinition(sessController);
              def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(copyName));
              FolderObjectClientBean toFolder = (FolderObjectClientBean) sessController.findGlobalObjectByPath(toPath);
              def.setAddToFolderOption(toFolder);
              if(copyCallback!=null){
                copyCallback.performCallbackBeforeCopy(reusedObject);
              }
              
              // The copy and its source are kept in the fields for getCopiedObjectTo and
              // getCopiedObjectFrom.
              copiedObjectTo = (GlobalObjectClientBean) CopyUtils.fullCopy(reusedObject, def);
              copiedObjectFrom = reusedObject;
              if(copyCallback!=null){
                copyCallback.performCallbackAfterCopy(copiedObjectFrom, copiedObjectTo);
              }
              System.err.println("  copyiing finished");
            } else {
              // its not moved but it was deleted
              FolderObjectClientBean toFolder = (FolderObjectClientBean) sessController.findGlobalObjectByPath(toPath);
              // Re-links the object into the destination folder first, then takes it out of the
              // old parent's deleted items. aName equals the current name here, because moved is
              // false.
              toFolder.addItem(reusedObject);
              
              // handle ACLs
              handleAclOnMove(reusedObject, toFolder);
              
              rfo.getParentFolder().removeDeletedItem(reusedObject);
              System.err.println("  it has been deleted before");
              System.err.println("  just readd it");
              // set the new name
              SuperObjectClientBeanDefinition def1 = reusedObject.getNewDefinition(sessController);
              def1.setSystemOption("ForceEA", "true");
              def1.setSystemOption("PerformUpdateCallbacks", "");
              def1.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue
                  .newAttributeValueObject(aName));
              reusedObject.update(def1);
            }

            // now invalidate the cache entries
            invalidateCache(gc, (toPath + "/" + toName).toLowerCase());
            invalidateCache(gc, (fromPath + "/" + fromName).toLowerCase());
            System.err.println("  removed: " + toPath + "/" + toName + " " + "from reuseCache");
            System.err.println("  removed: " + fromPath + "/" + fromName + " " + "from reuseCache");

            ContentInterface contentInterfaceDest = (ContentInterface)reusedObject;
            
            ContentInterface contentInterfaceSource = (ContentInterface)sourceObject;

            System.err.println("Size: " + contentInterfaceSource.getContentSize());
            
            System.err.println("  streaming content");
            
            
            // copy file
            if((contentInterfaceDest.supportsServerSideStreaming((GlobalObjectClientBean) contentInterfaceDest)) && 
                (contentInterfaceDest.getClass().getName().equals(contentInterfaceSource.getClass().getName()))){
              System.err.println("  streaming on server side");
              contentInterfaceSource.streamContent(contentInterfaceDest);
            }else{
              contentInterfaceDest.setContent(contentInterfaceSource.getContentStream());
            }
            System.err.println("  streaming content finished");
            // Flags and the create and modify dates are copied so the reused object matches the
            // file it replaces.
            reusedObject.setFlags(sourceObject.getFlags());
            reusedObject.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(sourceObject.getLastModifyDate()));
            reusedObject.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(sourceObject.getCreateDate()));

            // delete the tempfile
            FolderObjectClientBean parentFolder = (FolderObjectClientBean) sessController
                .findGlobalObjectByPath(fromPath);
            // The moved source, such as a temp file, is unlinked from its folder and goes to the
            // trash if no parent remains.
            parentFolder.removeItem(sourceObject);

            if (!sourceObject.hasParents()) {
              setExpirationDate10Minutes(sourceObject);
              parentFolder.addDeletedItem(sourceObject);
            }

            changedIds.addElement(sourceObject.getId());

            // remember the new copied file
            System.err.println("remember reused file");
            System.err.println("remember: " + toPath + "/" + toName);
            // Keyed on the source path with deleted=true, so a later create or move onto the
            // source path can bring this object back. Its fullPath is the destination path.
            ReuseFileObject rfo1 = new ReuseFileObject(toPath + "/" + toName, toPath, fromName, sourceObject, folder,
                true, false);
            // check if there are double entries
            checkDoubleEntries(gc, (fromPath + "/" + fromName).toLowerCase());
            String key = (fromPath + "/" + fromName).toLowerCase();
            gc.put(key, rfo1);
            gc.put(rfo1.getGlobalObject().getId() + "", key);

          }
        }
        }

      // if we couldnt find a file then its a simple move and we remember it
      if (!fileWasReused) {
        System.err.println("no file was reused, so remember it");
        // Recorded with moved=true and keyed on the source path; fullPath is the destination and
        // orgName is the old name. A later move onto the source path takes the moved branch above.
        ReuseFileObject rfo = new ReuseFileObject(toPath + "/" + toName, toPath, fromName, sourceObject, folder, false,
            true);
        // check if there are double entries
        checkDoubleEntries(gc, (fromPath + "/" + fromName).toLowerCase());
        String key = (fromPath + "/" + fromName).toLowerCase();
        gc.put(key, rfo);
        gc.put(rfo.getGlobalObject().getId() + "", key);
        copyiedFullPath = null;
        changedIds.addElement(sourceObject.getId());
      }

      // register it here to mark it for content transfer
      GlobalObjectClientBean newDestObject = sessController.findGlobalObjectByPath(toPath + "/" + toName);
      if (newDestObject != null) {
        ContentUtils contentUtils = new ContentUtils(newDestObject.getSessionController(), (ContentInterface) newDestObject);
        contentUtils.performContentTask(false);
      }
    }
    
    // send a message
    MessageUtils messageUtils = new MessageUtils();
    // The move event is sent in every case, including for non-content sources.
    messageUtils.sendMoveEvent(sourceObject, fromPath, fromName, toPath, toName);
    
    System.err.println("-------------- finished ---------------");
    
    return copyiedFullPath;
  }

  /**
   * Returns a reusable object for fullPath, with its content reset to size zero, or null when no
   * cached entry can be used. In that case the caller gets nothing to write into from this method.
   */
  public GlobalObjectClientBean createFile(String folderPath, String fullPath, String name) throws Exception {
    changedIds = new Vector();
    System.out.println("Creating file: " + fullPath);
    GlobalObjectClientBean goRet = null;
    
    GenericCache gc = getCache();
    SessionController sessController = getSessionController();
    
    if (gc.contains(fullPath.toLowerCase())) {
      System.out.println("Reusing: " + fullPath);
      ReuseFileObject rfo = (ReuseFileObject) gc.get(fullPath.toLowerCase());
      GlobalObjectClientBean reusedObject = null;
      
      // check if the cached objects are still accessible
      try {
        reusedObject = rfo.getGlobalObject();
        // The cached object must still carry the requested name, ignoring case, and both it and
        // its parent folder must still be readable. Any failure counts as not reusable.
        if (reusedObject.getName().equalsIgnoreCase(name)) {
          rfo.getParentFolder().getMainObject().getName();
          changedIds.addElement(reusedObject.getId());
          reusedObject.getMainObject().getName();
        } else {
          reusedObject = null;
        }
      } catch (Exception ex) {
        reusedObject = null;
      }

      if (reusedObject != null) {
        // check if it has parents
        boolean hasParent = reusedObject.hasParents();
        // Only objects still linked to some parent are reused; otherwise the entry is discarded.
        if (hasParent) {

          // if it has a parent then reuse the existing object
          FolderObjectClientBean folder = (FolderObjectClientBean) sessController.findGlobalObjectByPath(folderPath);

          // remember the new name
          String aName = reusedObject.getName();
          String copyName = aName;
          if (rfo.isMoved()) {
            aName = rfo.getOrgName();
          }
          
          // check if it has been moved before
          if (rfo.isMoved() && !folder.hasItem(copyName)) {
            reusedObject.setExpirationDate(null);

            // clear it from attempted behaviors
            reusedObject.setFlags(reusedObject.getFilteredFlags());
            System.out.println("  it has been moved before");
            
            
            // we have to copy it
            // set the new name
            SuperObjectClientBeanDefinition def1 = reusedObject.getNewDefinition(sessController);
            def1.setSystemOption("ForceEA", "true");
            def1.setSystemOption("PerformUpdateCallbacks", "");
            def1.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(aName));
            reusedObject.update(def1);
            GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)reusedObject.getDefinition(sessController);
            
            def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(copyName));
            def.setAddToFolderOption(folder);
            
            System.err.println("  copying file...");
            
            if(copyCallback!=null){
              copyCallback.performCallbackBeforeCopy(reusedObject);
            }
            
            copiedObjectTo = (GlobalObjectClientBean) CopyUtils.fullCopy(reusedObject, def);
            copiedObjectFrom = reusedObject;
            
            if(copyCallback!=null){
              copyCallback.performCallbackAfterCopy(copiedObjectFrom, copiedObjectTo);
            }
            System.err.println("  copying finished");
          } else {
            // For a deleted entry, it is re-added only if its name is free in the folder; a taken
            // name means the entry is not used.
            if (!folder.hasItem(reusedObject.getName())) {
              reusedObject.setExpirationDate(null);

              // clear it from attempted behaviors
              reusedObject.setFlags(reusedObject.getFilteredFlags());
              // its not moved but it was deleted
              folder.addItem(reusedObject);
              
              // handle ACLs
              handleAclOnMove(reusedObject, folder);
              
              rfo.getParentFolder().removeDeletedItem(reusedObject);
              System.err.println("  it has been deleted before");
              // set the new name
              SuperObjectClientBeanDefinition def1 = reusedObject.getNewDefinition(sessController);
              def1.setSystemOption("ForceEA", "true");
              def1.setSystemOption("PerformUpdateCallbacks", "");
              def1.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue
                  .newAttributeValueObject(aName));
              reusedObject.update(def1);
            } else {
              // the name is already taken in the folder, so dont use it
              reusedObject = null;
            }
          }
        } else {
          // it was completely deleted, so dont use it
          reusedObject = null;
        }
      }

      // invalidate the cache entry in any case

      invalidateCache(gc, fullPath.toLowerCase());
      System.err.println("  removed " + fullPath + " from cache");
      
      if (reusedObject != null) {
        // set it to inital valued for content transfer
        ((ContentInterface) reusedObject).openTransfer();
        ((ContentInterface) reusedObject).closeTransfer();
        ((ContentInterface) reusedObject).setContentSize(0);
        goRet = reusedObject;
        changedIds.addElement(reusedObject.getId());
      }
    }
    System.err.println("--------- finished ------------");
    return goRet;
  } 
  
  /**
   * handles ACLs for move operations
   */
  public void handleAclOnMove(GlobalObjectClientBean obj, FolderObjectClientBean destFolder) throws Exception {
    // ACLs are changed only when the configured property enables it.
    MetaDb metaDb = obj.getSessionController().getMetaDbInstance();
    boolean setAcl = false;
    
    try{
      // Only the first value of the property is read. A missing property, an empty array or any
      // other failure leaves setAcl false.
      setAcl = new Boolean(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SetAclOnMove")[0]).booleanValue();
    }catch (Exception ex) {}
    
    if(setAcl){
      obj.leaveAclAfterMove(destFolder.getAcl(), null);
    }
    
  }

  /**
   * Objects whose name matches the trash exclusion filter expire ten minutes from now; all others
   * get the session's normal delete expiration date.
   */
  public static void setExpirationDate10Minutes(GlobalObjectClientBean globalObject) throws Exception {

    boolean matchFilter = false;

    try{
      MetaDb metaDb = globalObject.getSessionController().getMetaDbInstance();
      MetaDbNameMatcherUtils metaDbNameMatcherUtils = new MetaDbNameMatcherUtils(metaDb);
      // Any Throwable while matching is ignored and treated as no match.
      matchFilter = metaDbNameMatcherUtils.nameMatches(globalObject.getName(), "MAIN_MODULE_MANAGEMENT/roi/control/trashcan/ExcludeObjectsByName");
    }catch (Throwable ex) {}

    Date expDate = null;
    if (matchFilter) {
      // set expiration date to 10 Minutes from now
      expDate = new Date(System.currentTimeMillis() + (10 * 60 * 1000));
    } else {
      expDate = globalObject.getSessionController().getDeleteObjectsExpirationDate(globalObject);
    }
    globalObject.setExpirationDate(expDate);
  }

  private SessionController getSessionController() {
    return this.sessController;
  }

  private GenericCache getCache() {
    // The cache name includes the session id, so every handler in one session shares the same
    // entries and other sessions never see them.
    return GenericCache.getInstance("RoiProtocols.ReuseFileCache_" + getSessionController().getSessionId(), 1000,
        10000, 10 * 60 * 1000);
  }

  public String getReusedId() {
    return reusedId;
  }

  public void setReusedId(String reusedId) {
    this.reusedId = reusedId;
  }

  public Vector getChangedIds() {
    return changedIds;
  }

  public void setChangedIds(Vector changedIds) {
    this.changedIds = changedIds;
  }

  public GlobalObjectClientBean getCopiedObjectFrom() {
    return copiedObjectFrom;
  }

  public GlobalObjectClientBean getCopiedObjectTo() {
    return copiedObjectTo;
  }

  public ReuseCopyCallback getCopyCallback() {
    return copyCallback;
  }

  public void setCopyCallback(ReuseCopyCallback copyCallback) {
    this.copyCallback = copyCallback;
  }
  

  /**
   * One cache entry. The cache key is the lowercased path it is stored under, while fullPath is
   * where the object was at record time. After a move, the key is the source path and fullPath is
   * the destination.
   */
  private class ReuseFileObject {

    private String fullPath = null;

    private GlobalObjectClientBean globalObject = null;

    private String orgPath = null;

    private FolderObjectClientBean parentFolder = null;

    private boolean deleted = false;

    private boolean moved = false;
    
    /**
     * The name before a move; moveFile and createFile rename a moved object back to it before
     * copying.
     */
    private String orgName = null;

    private ReuseFileObject(String fullPath, String orgPath, String orgName, GlobalObjectClientBean globalObject,
        FolderObjectClientBean parentFolder, boolean deleted, boolean moved) {
      this.fullPath = fullPath;
      this.globalObject = globalObject;
      this.orgPath = orgPath;
      this.parentFolder = parentFolder;
      this.deleted = deleted;
      this.moved = moved;
      this.orgName = orgName;
    }

    public String getFullPath() {
      return fullPath;
    }

    public void setFullPath(String fullPath) {
      this.fullPath = fullPath;
    }

    public GlobalObjectClientBean getGlobalObject() {
      return globalObject;
    }

    public void setGlobalObject(GlobalObjectClientBean globalObject) {
      this.globalObject = globalObject;
    }

    public String getOrgPath() {
      return orgPath;
    }

    public void setOrgPath(String orgPath) {
      this.orgPath = orgPath;
    }

    public FolderObjectClientBean getParentFolder() {
      return parentFolder;
    }

    public void setParentFolder(FolderObjectClientBean parentFolder) {
      this.parentFolder = parentFolder;
    }

    public boolean isDeleted() {
      return deleted;
    }

    public void setDeleted(boolean deleted) {
      this.deleted = deleted;
    }

    public boolean isMoved() {
      return moved;
    }

    public void setMoved(boolean moved) {
      this.moved = moved;
    }

    public String getOrgName() {
      return orgName;
    }

    public void setOrgName(String orgName) {
      this.orgName = orgName;
    }
  }
  
  /**
   * Removes every entry whose fullPath equals destPath, along with that entry's id key. destPath
   * is already lowercased, and the comparison lowercases fullPath. This matches on the stored
   * fullPath, not on the cache key.
   */
  private void checkDoubleEntries(GenericCache gc, String destPath){
    Enumeration enumer = gc.getCacheEntries();
    Vector removeKeys = new Vector();
    while (enumer.hasMoreElements()) {
      AccessOrderHashEntry entry = (AccessOrderHashEntry)enumer.nextElement();
      String key = (String) entry.getKey();
      if (entry.getStoredObject() instanceof  ReuseFileObject) {
        ReuseFileObject rfo = (ReuseFileObject) entry.getStoredObject();
        if ((rfo.getFullPath()).toLowerCase().equals(destPath)) {
          System.err.println("!!! REMOVING Double Entry: " + key);
          removeKeys.addElement(key);
          
          // also invalidate the id cache
          try{
            removeKeys.addElement(rfo.getGlobalObject().getId() + "");
          }catch(Exception ex){}
        }
      }
    }
    
    // Keys are collected first and removed only after the enumeration, so the cache is not changed
    // while it is being walked.
    int len = removeKeys.size();
    for(int i = 0;i < len;i++){
      invalidateCache(gc, removeKeys.elementAt(i).toString());
    }
  }
}
