/*
 * Maps one SMB share onto folders and files of the ROI object repository and serves lookups,
 * listings, creates and moves for it. init resolves the share's start path to a repository object
 * and its folder path, and every relative SMB path is then prefixed with that folder by
 * getRealPath or getRealPathWithWC. All object resolution runs through getObject, which uses a
 * per-session GenericCache holding each wrapper under both its object id and its normalized path,
 * checks cached entries against the repository and falls back to a parent-folder or repository
 * query. createItem, moveItem and mkDirs change the repository inside a RoiTransactionHandler that
 * is aborted, with the connection flagged, whenever end() was not reached. Cache entries for ids
 * that a ReuseFileHandler reports as changed are invalidated afterwards.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiprotocols.common.ObjectConnInfoHandler;
import valdator.roiprotocols.common.ReuseFileHandler;
import valdator.roiprotocols.common.RoiCacheHelper;
import valdator.roiprotocols.smb.service.ShareInfo;
import valdator.roiprotocols.smb.service.SmbError;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbInfo;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.UserConnection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One tree connection backed by the ROI repository; shareInfo, treeName, useCache and fileHandles
 * are inherited fields that this class reads and sets.
 */
public class RoiSmbTree extends SmbTree {

  /**
   * Read by getRealPath, getRealPathWithWC and disconnect; every other method uses its own
   * userConnection parameter, which shadows this field.
   */
  private UserConnection userConnection = null;

  /**
   * Start path taken from the RoiShareInfo in init and resolved there through getObject.
   */
  private String treePath = null;
  /**
   * Repository object at the share's start path; getItemsOfPath compares its id with the listed
   * folder so that the share root gets no "." and ".." entries.
   */
  private GlobalObjectClientBean reprFile = null;
  /**
   * Folder path of reprFile, prefixed to every relative SMB path so that paths within the share
   * become repository paths.
   */
  private String startFolder = null;

  public RoiSmbTree() {
    super();

    // Incremented once per construction and decremented in finalize, so it counts instances not
    // yet finalized.
    instanceCounter++;
  }

  public static long instanceCounter = 0;

  @Override
  public void finalize() throws Throwable {
    instanceCounter--;
  }

  @Override
  public SmbFile getItemByPath(final UserConnection userConnection, String treePath) throws Exception {
    RoiSmbSession.isConnected(userConnection);

    // Connection-info pseudo files are recognized by a case-insensitive suffix; the "_json"
    // variant sets the third constructor argument, e.g. "\\docs\\.$conn_info_json$.$$$" passes
    // true.
    if ((treePath != null)
            && (treePath.toLowerCase().endsWith("\\.$conn_info$.$$$") || treePath.toLowerCase().endsWith("\\.$conn_info_json$.$$$"))) {
      final ConnInfoSmbFile smbF = new ConnInfoSmbFile(treePath, this, (treePath.toLowerCase().indexOf("_json$.$$$") != -1));
      // The pseudo file is initialized with its parent folder: with startFolder "/a",
      // "\\docs\\.$conn_info$.$$$" becomes "/a/docs/.$conn_info$.$$$" and then "/a/docs".
      String parentPath = getRealPathWithWC(treePath);
      parentPath = parentPath.substring(0, parentPath.lastIndexOf("/"));
      if (!smbF.init(userConnection, parentPath)) {
        return null;
      }
      return smbF;
    } else if ((treePath != null) && ObjectConnInfoHandler.isObjectInfoFile(treePath)) {
      final String path = getRealPathWithWC(treePath);
      final ObjectInfoSmbFile smbF = new ObjectInfoSmbFile(treePath, this);
      if (!smbF.init(userConnection, path)) {
        return null;
      }
      return smbF;
    }

    final String path = getRealPathWithWC(treePath);
    // A plain path resolves through getObject directly; any exception is printed and turned into
    // null, so callers see a missing item rather than an error.
    if (!hasWildCards(path)) {
      GlobalObjectClientBean file = null;
      try {
        final SmbFile ret = getObject(userConnection, path);
        if (ret != null) {
          ret.setUseCache(useCache);
          ret.setTree(this);
        }
        return ret;
      } catch (final Exception e) {
        e.printStackTrace(System.err);
        return null;
      }
    } else {
      // A wildcard path is resolved only when the listing yields exactly one entry; zero or
      // several matches give null.
      final Vector v = getItemsOfPath(userConnection, treePath);
      if ((v != null) && (v.size() == 1)) {
        final SmbFile ret = (SmbFile) v.elementAt(0);
        if (ret != null) {
          ret.setUseCache(useCache);
          ret.setTree(this);
        }
        return ret;
      }
    }
    return null;
  }

  @Override
  public Vector getItemsOfPath(final UserConnection userConnection, final String path) throws Exception {
    System.currentTimeMillis();
    RoiSmbSession.isConnected(userConnection);
    // For wildcard paths the last segment is cut off and the trailing slash kept, e.g.
    // "docs\\*.txt" with startFolder "/a" gives "/a/docs/".
    final String realPath = getRealPath(path);
    GlobalObjectClientBean file = null;
    try {
      // getObject returns null when nothing is found, so the call on its result throws and file
      // stays null.
      file = getObject(userConnection, realPath).getFileObject();
    } catch (final Exception e) {
    }
    final Vector subItemVec = new Vector();

    // Wildcard branch: gathers the folder's children, adds "." and ".." below the share root, and
    // keeps the names that pathMatch accepts for the pattern.
    if (hasWildCards(path)) {
      final String pattern = getPatternOfPath(path);
      ArrayList subItems = new ArrayList();
      try {
        // If the folder was not found, the warning is logged and the call on actFolder below fails
        // into the outer catch, leaving the result vector empty.
        final FolderObjectClientBean actFolder = (FolderObjectClientBean) file;
        if (file == null) {
          Log.log(Log.Severity.WARNING, "== Warning: getItemsOfPath, Path not found: " + realPath + " ==");
        }

        String sArray[] = null;
        try {

          // Allowed object types come from a MetaDb property; any failure while reading it leaves
          // sArray null, which is passed on as is.
          final MetaDb metaDb = getSessionController(userConnection).getMetaDbInstance();
          sArray = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/AllowedObjects");
        } catch (final Throwable e) {
        }

        System.currentTimeMillis();
        final GlobalObjectClientBean[] subItemsArr = actFolder.getItemsObjectsOnly(sArray);

        // "." and ".." are added only when the listed folder is not the share's start object.
        if (reprFile.getId().longValue() != actFolder.getId().longValue()) {

          final RoiSmbFile smbFile1 = new RoiSmbFile(realPath, this);
          if (smbFile1 != null) {
            smbFile1.setUseCache(useCache);
          }
          smbFile1.init(userConnection, actFolder, false);
          smbFile1.setFileName(".");
          subItems.add(smbFile1);

          // realPath ends with "/" in this branch, so cutting at the last slash removes only that
          // slash: "/a/docs/" becomes "/a/docs", the same folder, which is the path given to the
          // ".." wrapper whose object is the folder's first parent.
          final String parentPath = realPath.substring(0, realPath.lastIndexOf("/"));
          final RoiSmbFile smbFile2 = new RoiSmbFile(parentPath, this);
          if (smbFile2 != null) {
            smbFile2.setUseCache(useCache);
          }
          smbFile2.init(userConnection, actFolder.getParents()[0], false);
          smbFile2.setFileName("..");
          subItems.add(smbFile2);

        }

        if (subItemsArr != null) {
          final int len = subItemsArr.length;
          for (int i = 0; i < len; i++) {
            subItems.add(subItemsArr[i]);
          }
        }
      } catch (final Exception e) {
        e.printStackTrace(System.err);
      }

      // subItems mixes ready RoiSmbFile wrappers (the dot entries) with raw repository beans; both
      // are reduced to a name and id before matching.
      if (subItems != null) {
        final int len = subItems.size();
        for (int i = 0; i < len; i++) {
          String name = null;
          Long id = null;
          RoiSmbFile smbFile = null;
          GlobalObjectClientBean subItem = null;
          if (subItems.get(i) instanceof GlobalObjectClientBean) {
            subItem = (GlobalObjectClientBean) subItems.get(i);
            try {
              name = subItem.getName();
              id = subItem.getId();

            } catch (final Exception e) {
            }
          } else {
            smbFile = (RoiSmbFile) subItems.get(i);
            if (smbFile != null) {
              smbFile.setUseCache(useCache);
              smbFile.setTree(this);
            }
            name = smbFile.getFileName();
            id = smbFile.getObjectId();
          }

          if (pathMatch(pattern, name, userConnection)) {
            try {
              if (smbFile == null) {
                // Passing the id as the path makes getObject use its by-id route, so a wrapper
                // cached earlier for this object is reused.
                smbFile = getObject(userConnection, "" + subItem.getId());
                if (smbFile == null) {
                  // No cached wrapper exists, so one is built from the bean and cached under the
                  // folder path plus its file name, e.g. "/a/docs/" + "x.txt" without a doubled
                  // slash.
                  smbFile = new RoiSmbFile(getPath(realPath), this);
                  smbFile.init(userConnection, subItem, false);

                  String slash = "/";
                  if (realPath.endsWith("/")) {
                    slash = "";
                  }

                  cacheObject(userConnection, realPath + slash + smbFile.getFileName(), subItem.getId(), smbFile);
                }
                if (smbFile != null) {
                  smbFile.setUseCache(useCache);
                  smbFile.setTree(this);
                }
              }
            } catch (final Exception e) {
            }
            // Any exception while resolving a match is swallowed, and smbFile is added in whatever
            // state the lookup left it.
            subItemVec.addElement(smbFile);
          }
        }

      }
    } else {
      // Without wildcards the path must name an existing object, else SmbError(1, 2) is thrown;
      // otherwise the vector holds that single object.
      if (file == null) {
        throw new SmbError(1, 2);
      } else {
        RoiSmbFile smbFile = null;
        try {
          // Looked up by id first so an existing cached wrapper is reused; only on a miss is a new
          // one built and cached under realPath.
          smbFile = getObject(userConnection, "" + file.getId());
          if (smbFile == null) {
            smbFile = new RoiSmbFile(getPath(realPath), this);
            smbFile.init(userConnection, file, false);
            cacheObject(userConnection, realPath, file.getId(), smbFile);
          }
        } catch (final Exception e) {
        }
        if (smbFile != null) {
          smbFile.setUseCache(useCache);
          smbFile.setTree(this);
        }
        subItemVec.addElement(smbFile);
      }
    }

    return subItemVec;
  }

  @Override
  public SmbFile getItem(final UserConnection userConnection, final Object object) {
    final SmbFile ret = (SmbFile) object;
    if (ret != null) {
      ret.setUseCache(useCache);
      ret.setTree(this);
    }
    return ret;
  }

  private String getRealPathWithWC(final String relPath2) {
    RoiSmbSession.isConnected(userConnection);
    String relPath = relPath2;
    if (!relPath.startsWith("/")) {
      relPath = "/" + relPath;
    }
    String path = startFolder + relPath;
    path = path.replace('\\', '/');
    path = path.replaceAll("//", "/");
    return path;
  }

  /**
   * Same join as getRealPathWithWC, but a wildcard last segment is dropped while the trailing
   * slash stays, so the result names the folder to list.
   */
  private String getRealPath(final String relPath2) {
    RoiSmbSession.isConnected(userConnection);
    String relPath = relPath2;
    if (!relPath.startsWith("/")) {
      relPath = "/" + relPath;
    }
    String path = startFolder + relPath;
    path = path.replace('\\', '/');
    path = path.replaceAll("//", "/");
    if (hasWildCards(path)) {
      path = path.substring(0, path.lastIndexOf("/") + 1);
    }
    return path;
  }

  @Override
  public void init(final UserConnection userConnection, final ShareInfo shareInfo) {
    this.shareInfo = shareInfo;
    final RoiShareInfo roiShareInfo = (RoiShareInfo) shareInfo;
    RoiSmbSession.isConnected(userConnection);

    treePath = roiShareInfo.getStartPath();
    try {
      reprFile = getObject(userConnection, treePath).getFileObject();
      startFolder = reprFile.getAnyFolderPath();
    } catch (final Exception e) {
    }
    treeName = roiShareInfo.getName();
    userConnection.addTree(this);
    userConnection.getTrees().put("" + getTreeId(), this);
  }

  @Override
  public SmbInfo getSmbInfo(final UserConnection userConnection) {
    RoiSmbSession.isConnected(userConnection);
    final RoiSmbInfo smbInfo = new RoiSmbInfo();
    smbInfo.init(userConnection);
    return smbInfo;
  }

  @Override
  public SmbFile createItem(final UserConnection userConnection, final SmbTree smbTree, final String pathName, final boolean fileShouldBeDirectory, final int extFileAttr)
          throws Exception {
    RoiTransactionHandler rth = null;
    RoiSmbFile smbFile = null;
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      RoiSmbSession.isConnected(userConnection);

      final String realPathName = getRealPath(pathName);

      if (fileShouldBeDirectory) {
        // mkDirs creates every missing segment of the path and returns the last folder.
        final GlobalObjectClientBean file = mkDirs(userConnection, realPathName, extFileAttr);
        smbFile = new RoiSmbFile(getPath(realPathName), this);
        smbFile.init(userConnection, file, false);

        if (smbFile.getAccessMode() != 0) {
          if ((extFileAttr > 0)) {
            file.setFlags(extFileAttr);

            if (extFileAttr > 0) {
              final RoiSmbSession sess = (RoiSmbSession) userConnection.getSession();
              final boolean adminEnabled = sess.getSessionController().isAdminEnabled();
              smbFile.parseAttributes(extFileAttr, file.getSystemFlags(), userConnection, adminEnabled);
            }
          }
        }

      } else {
        // The real path is split at its last slash, e.g. "/a/docs/new.txt" gives folder "/a/docs"
        // and name "new.txt".
        final String folder = realPathName.substring(0, realPathName.lastIndexOf("/"));
        final String name = realPathName.substring(realPathName.lastIndexOf("/") + 1);

        FolderObjectClientBean folderObject = null;
        try {
          folderObject = (FolderObjectClientBean) getObject(userConnection, folder).getFileObject();
        } catch (final Exception e) {
        }
        // A missing parent folder is created as a full path, and the command is marked committable
        // before the folder is read again.
        if (folderObject == null) {
          final RoiFileSystem rfs = new RoiFileSystem(getSessionController(userConnection));
          rfs.createFullpath(folder);
          userConnection.setCommitAbleCommand(true);
          folderObject = (FolderObjectClientBean) getObject(userConnection, folder).getFileObject();
        }

        final ReuseFileHandler rfh = new ReuseFileHandler(getSessionController(userConnection));
        final RoiReuseCopyCallback callBack = new RoiReuseCopyCallback(userConnection, fileHandles, this);
        rfh.setCopyCallback(callBack);
        // The ReuseFileHandler is asked first; when it returns no object, a new file is created
        // directly through a session facade after an access check on the parent folder.
        final GlobalObjectClientBean createdObject = rfh.createFile(getPath(realPathName), realPathName, name);

        // Ids that the handler reports as changed are dropped from the session cache before any
        // further lookups.
        cleanUpCache(userConnection, rfh);

        if (createdObject == null) {

          // Creation needs this effective access right on the parent folder, else SmbError(1, 5)
          // is thrown.
          if (!folderObject.checkEffectiveAccess(16384L)) {
            throw new SmbError(1, 5);
          }

          final FileObjectSessionFacade fosf = new FileObjectSessionFacade(getSessionController(userConnection));
          fosf.setWithTransaction(true);
          fosf.setDestinationFolder(folderObject);
          fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
          if (extFileAttr >= 0) {
            fosf.setAttribute(FileObjectClientBean.FLAGS_ATTRIBUTE, new Integer(extFileAttr));
          }

          final FileObjectClientBean file = (FileObjectClientBean) fosf.create();
          smbFile = new RoiSmbFile(getPath(realPathName), this);
          smbFile.init(userConnection, file, true);

          if (extFileAttr >= 0) {
            final RoiSmbSession sess = (RoiSmbSession) userConnection.getSession();
            final boolean adminEnabled = sess.getSessionController().isAdminEnabled();
            smbFile.parseAttributes(extFileAttr, file.getSystemFlags(), userConnection, adminEnabled);
          }

        } else {
          smbFile = new RoiSmbFile(getPath(realPathName), this);
          smbFile.init(userConnection, createdObject, true);
          // For an object returned by the handler, system flags default to 0 if they can't be
          // read, and the SMB attributes are parsed before the flags are written to the object.
          if (smbFile.getAccessMode() != 0) {
            if ((extFileAttr >= 0)) {
              final RoiSmbSession sess = (RoiSmbSession) userConnection.getSession();
              final boolean adminEnabled = sess.getSessionController().isAdminEnabled();
              long sysFlags = 0;
              try {
                sysFlags = smbFile.getFileObject().getSystemFlags();
              } catch (final Exception e) {
              }
              smbFile.parseAttributes(extFileAttr, sysFlags, userConnection, adminEnabled);

              createdObject.setFlags(extFileAttr);
            }
          }
        }
      }

      try {
        cacheObject(userConnection, realPathName, smbFile.getObjectId(), smbFile);
      } catch (final Exception e) {
      }

      // Clearing rth after end() keeps the finally block from aborting a completed transaction.
      rth.end();
      rth = null;
    } catch (final Exception e) {
      // SmbError passes through unchanged, RoiException with code 108 becomes SmbError(1, 5), and
      // any other exception is printed and rethrown.
      if (e instanceof SmbError) {
        throw e;
      } else if (e instanceof RoiException) {
        final RoiException re = (RoiException) e;
        if (re.getErrorCode() == 108) {
          throw new SmbError(1, 5);
        } else {
          throw e;
        }
      } else {
        e.printStackTrace(System.err);
        throw e;
      }

    } finally {
      // Reached with rth still set only when end() did not run; the connection is flagged as
      // aborted and the transaction rolled back, with errors from the rollback ignored.
      if (rth != null) {
        try {
          userConnection.setTransactionAbort(true);
          rth.abort();
        } catch (final Exception e) {
        }
      }
    }

    if (smbFile != null) {
      smbFile.setUseCache(useCache);
      smbFile.setTree(this);
    }
    return smbFile;

  }

  @Override
  public void moveItem(final UserConnection userConnection, final int sattr, final String pathName, final String pathName2) throws Exception {
    RoiTransactionHandler rth = null;
    userConnection.setCommitAbleCommand(true);
    try {

      rth = new RoiTransactionHandler();
      rth.begin();
      RoiSmbSession.isConnected(userConnection);

      final String realPath1 = getRealPath(pathName);
      final String realPath2 = getRealPath(pathName2);
      // A source that can't be resolved makes this line throw, and the exception propagates after
      // the transaction is aborted.
      final GlobalObjectClientBean globalObject1 = getObject(userConnection, realPath1).getFileObject();
      // Identical real paths change nothing, but the transaction is still ended.
      if (!realPath1.equals(realPath2)) {
        String path1 = realPath1.substring(0, realPath1.lastIndexOf("/"));
        final String name1 = realPath1.substring(realPath1.lastIndexOf("/") + 1);
        final String path2 = realPath2.substring(0, realPath2.lastIndexOf("/"));
        final String name2 = realPath2.substring(realPath2.lastIndexOf("/") + 1);

        final RoiSmbFile sourceFile = getObject(userConnection, realPath1);
        sourceFile.checkHasWriteAccess();

        // Every open handle on the source object is closed before anything is changed.
        closeAllHandles(userConnection, sourceFile);

        try {

          // An existing target that is a different object is deleted when bit 1 of sattr is set,
          // else SmbError(1, 80) is thrown; a target that resolves to the source itself is
          // allowed, e.g. a case-only rename on a case-insensitive connection. Other lookup
          // failures are ignored.
          final RoiSmbFile smbFile = getObject(userConnection, realPath2);
          final boolean sameObject = (smbFile != null) && (smbFile.getObjectId().longValue() == sourceFile.getObjectId().longValue());
          if (!sameObject && (smbFile != null) && ((sattr & 1) != 0)) {
            smbFile.delete(userConnection, smbFile.isDirectory());
          } else if (!sameObject && (smbFile != null)) {
            throw new SmbError(1, 80);
          }
        } catch (final Exception e) {
          if (e instanceof SmbError) {
            throw e;
          }
        }

        boolean alreadyRenamed = false;
        // When the folders differ, the destination chain is created, move rules and cycles are
        // checked, and the handler moves the file; if it returns null, the object is relinked by
        // hand and its ACL adjusted.
        if (!path1.equals(path2)) {
          final FolderObjectClientBean sourceFolder = (FolderObjectClientBean) getObject(userConnection, path1).getFileObject();
          final FolderObjectClientBean destFolder = (FolderObjectClientBean) mkDirs(userConnection, path2, -1);

          final RoiFileSystem rfs = new RoiFileSystem(getSessionController(userConnection));
          rfs.checkMayObjectBeMoved(globalObject1, destFolder);
          destFolder.checkCycle(globalObject1);

          final ReuseFileHandler rfh = new ReuseFileHandler(getSessionController(userConnection));

          final RoiReuseCopyCallback callBack = new RoiReuseCopyCallback(userConnection, fileHandles, this);
          rfh.setCopyCallback(callBack);

          final String copiedFullPath = rfh.moveFile(path1, path2, name1, name2);
          cleanUpCache(userConnection, rfh);

          if (copiedFullPath == null) {
            sourceFolder.removeItem(globalObject1);
            destFolder.addItem(globalObject1);
            rfh.handleAclOnMove(globalObject1, destFolder);
          }
          alreadyRenamed = true;

          rfh.invalidateInCache("" + globalObject1.getId());
        }

        // The source id is invalidated in the SMB cache region whether or not the folder changed.
        RoiCacheHelper.invalidate(getSessionController(userConnection), "" + globalObject1.getId(), "RoiProtocols.SMB");

        if (!name1.equals(name2)) {

          final ReuseFileHandler rfh = new ReuseFileHandler(getSessionController(userConnection));

          final RoiReuseCopyCallback callBack = new RoiReuseCopyCallback(userConnection, fileHandles, this);
          rfh.setCopyCallback(callBack);
          // After a folder move the rename runs inside the destination folder: moving "/a/x.txt"
          // to "/b/y.txt" calls moveFile("/a","/b","x.txt","y.txt") and then
          // moveFile("/b","/b","x.txt","y.txt").
          if (alreadyRenamed) {
            path1 = path2;
          }
          final String copiedFullPath = rfh.moveFile(path1, path2, name1, name2);
          cleanUpCache(userConnection, rfh);
          // A null result from the handler means the name is set on the object directly.
          if (copiedFullPath == null) {
            globalObject1.setName(name2);
          }

        }

      }

      rth.end();
      rth = null;
    } catch (final Exception e) {
      throw e;
    } finally {
      if (rth != null) {
        try {
          rth.abort();
          userConnection.setTransactionAbort(true);
        } catch (final Exception e) {
        }
      }
    }

  }

  /**
   * Closes every handle in fileHandles whose object id equals the file's id; the keys are copied
   * into a list first so the loop does not enumerate fileHandles while handles are being closed,
   * and a failing handle is printed without stopping the loop.
   */
  public final void closeAllHandles(final UserConnection userConnection, final RoiSmbFile file) {
    final Enumeration enumer = fileHandles.keys();
    final ArrayList al = new ArrayList();
    while (enumer.hasMoreElements()) {
      final Integer key = (Integer) enumer.nextElement();
      al.add(key);
    }
    final int len = al.size();
    for (int i = 0; i < len; i++) {
      try {
        final Integer key = (Integer) al.get(i);
        final RoiSmbFile smbFile = (RoiSmbFile) fileHandles.get(key);
        if (smbFile.getObjectId().longValue() == file.getObjectId().longValue()) {
          smbFile.close(userConnection, this, key);
        }
      } catch (final Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * The connection's session must be a RoiSmbSession; its session id also names the per-session
   * cache used throughout this class.
   */
  public SessionController getSessionController(final UserConnection userConnection) {
    final RoiSmbSession roiSession = (RoiSmbSession) userConnection.getSession();
    return roiSession.getSessionController();
  }

  /**
   * Walks the path one segment at a time from the repository root "/", looking up each growing
   * prefix and creating the missing folders inside the last existing one; e.g. for "/a/b/c" with
   * only "/a" present, "b" is created in "/a" and "c" in "/a/b". Each new folder is cached under
   * its id and prefix path, and the last folder of the path is returned.
   */
  private GlobalObjectClientBean mkDirs(final UserConnection userConnection, final String realPathName, final int extFileAttr) throws Exception {
    RoiSmbSession.isConnected(userConnection);

    FolderObjectClientBean startFolder = null;
    RoiTransactionHandler rth = null;
    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      final StringTokenizer st = new StringTokenizer(realPathName, "/");

      final SessionController sessionController = getSessionController(userConnection);
      final GenericCache gc = GenericCache.getInstance("RoiProtocols.SMB_" + sessionController.getSessionId());

      try {
        startFolder = (FolderObjectClientBean) getObject(userConnection, "/").getFileObject();
      } catch (final Exception e) {
        e.printStackTrace(System.err);
      }

      FolderObjectClientBean nextFolder = null;
      String fullPath = "";
      while (st.hasMoreElements()) {
        final String piece = st.nextElement().toString();
        try {
          fullPath += ("/" + piece);
          nextFolder = (FolderObjectClientBean) getObject(userConnection, fullPath).getFileObject();
        } catch (final Exception e) {
          nextFolder = null;
        }
        if (nextFolder == null) {
          // Creating a folder needs this effective access right on its parent, else SmbError(1, 5)
          // is thrown.
          if (!startFolder.checkEffectiveAccess(16384L)) {
            throw new SmbError(1, 5);
          }

          final FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(getSessionController(userConnection));
          fosf.setWithTransaction(true);
          fosf.setDestinationFolder(startFolder);
          fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, piece);
          // New folders inherit the parent's area name; flags are set only when extFileAttr is not
          // -1.
          fosf.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, startFolder.getAreaName());

          if (extFileAttr != -1) {
            fosf.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, new Integer(extFileAttr));
          }

          nextFolder = (FolderObjectClientBean) fosf.create();

          final RoiSmbFile smbFile = new RoiSmbFile(getPath(realPathName), this);
          smbFile.init(userConnection, nextFolder, false);
          userConnection.setCommitAbleCommand(true);

          if (extFileAttr != -1) {
            final RoiSmbSession sess = (RoiSmbSession) userConnection.getSession();
            final boolean adminEnabled = sess.getSessionController().isAdminEnabled();
            long sysFlags = 0;
            try {
              sysFlags = smbFile.getFileObject().getSystemFlags();
            } catch (final Exception e) {
            }
            smbFile.parseAttributes(extFileAttr, sysFlags, userConnection, adminEnabled);
          }
          gc.putWithExtendedKey("" + nextFolder.getId(), fullPath, smbFile);
        }
        startFolder = nextFolder;
      }
      rth.end();
      rth = null;
    } finally {
      if (rth != null) {
        try {
          userConnection.setTransactionAbort(true);
          rth.abort();
        } catch (final Exception e) {
        }
      }
    }
    return startFolder;
  }

  /**
   * Resolves a path, or an id given as a decimal string, to a wrapper, going through the session
   * cache first. Returns null when nothing is found or any step throws; the failure is logged at
   * INFO.
   */
  private RoiSmbFile getObject(final UserConnection userConnection, final String path2) {
    System.currentTimeMillis();
    RoiSmbSession.isConnected(userConnection);

    RoiSmbFile smbFile = null;
    boolean objectNotFound = false;
    String path = path2;
    try {
      // Case-insensitive connections use lowercase keys, and a trailing slash is dropped except
      // for the root, so "/A/Docs/" and "/a/docs" share one cache entry.
      if (!userConnection.isCaseSensitive()) {
        path = path.toLowerCase();
      }
      if((path.length() > 1) && path.endsWith("/")) {
        path = path.substring(0, path.length()-1);
      }
      final SessionController sessionController = getSessionController(userConnection);
      final GenericCache gc = GenericCache.getInstance("RoiProtocols.SMB_" + sessionController.getSessionId());

      Long id = null;
      try {
        // A path that parses as a Long is taken as an object id, and the id key's cached value is
        // used as the path key.
        id = new Long(path);
      } catch (final Exception e) {
      }

      String myKey = path;
      if (id != null) {
        myKey = (String) gc.get("" + id);
      }

      final Object obj = gc.get(myKey);
      // A cached value of any other type leaves smbFile null and skips the repository lookup
      // entirely.
      if (!((obj == null) || ((obj != null) && (obj instanceof RoiSmbFile)))) {
        smbFile = null;
        gc.get((String) obj);
      } else {
        smbFile = (RoiSmbFile) obj;
        if (smbFile != null) {
          try {
            // A cached wrapper stays valid only if its object still exists, its id key is still
            // cached, its name ends the requested path (path lookups only) and its update date is
            // unchanged; otherwise the entry is removed and a fresh lookup follows.
            if (sessionController.existGlobalObjectById(smbFile.getFileObject().getId())) {
              final Long orgId = id;
              id = smbFile.getFileObject().getId();
              if (gc.contains("" + id) == false) {
                id = null;
                throw new Exception("Cache is invalid");
              }
              final String name = smbFile.getFileObject().getName();
              if ((name != null) && (orgId == null)) {
                if (!path.toLowerCase().endsWith("/" + name.toLowerCase())) {
                  id = null;
                  throw new Exception("Cache is invalid, wrong name");
                }
              }
              // On this failure id keeps the object's id, so the fresh lookup below runs by id
              // even for a path request.
              if (smbFile.getFileObject().getUpdateDate().getTime() != smbFile.getUpdateDateTime()) {
                throw new Exception("Cache is invalid, object has changed");
              }
            } else {
              gc.remove(myKey);
              smbFile = null;
            }
          } catch (final Exception e) {
            gc.remove(myKey);
            smbFile = null;
          }
        }
        if (smbFile == null) {
          GlobalObjectClientBean globalObject = null;
          // Path lookup: a cached parent folder is asked for the child by name first; a
          // case-sensitive connection also needs an exact name match, and a known parent without
          // the child sets objectNotFound, which skips the full repository path query.
          if (id == null) {
            try {
              final String prevPath = path.substring(0, path.lastIndexOf("/"));
              final String name = path.substring(path.lastIndexOf("/") + 1);

              RoiSmbFile smbFilePrev = (RoiSmbFile) gc.get(prevPath);
              if (smbFilePrev != null) {
                try {
                  // Calling getName checks that the cached parent is still usable; if it throws,
                  // the parent entry is dropped.
                  smbFilePrev.getFileObject().getName();
                } catch (final Exception e) {
                  gc.remove(prevPath);
                  smbFilePrev = null;
                }
              }
              if ((smbFilePrev != null) && smbFilePrev.isDirectory()) {
                globalObject = ((FolderObjectClientBean) smbFilePrev.getFileObject()).getItem(name);
                if (globalObject != null) {
                  if (userConnection.isCaseSensitive()) {
                    if (!globalObject.getName().equals(name)) {
                      globalObject = null;
                      objectNotFound = true;
                    }
                  }
                }
                if (globalObject == null) {
                  objectNotFound = true;
                }
              }
            } catch (final Exception e) {
            }

            if ((globalObject == null) && !objectNotFound) {
              try {
                globalObject = sessionController.findGlobalObjectByPath(path, userConnection.isCaseSensitive());
              } catch (final Exception e) {
                // do nothing
              }
            }
          } else {
            try {
              if (path != null) {
                globalObject = sessionController.getGlobalObjectById(id);
              }
            } catch (final Exception e) {
              // do nothing
            }
          }
          if (globalObject != null) {
            // For id lookups the cache path becomes the object's folder path, lowercased on
            // case-insensitive connections, so by-id and by-path requests share one entry.
            if (id != null) {
              path = globalObject.getAnyFolderPath();
              if (!userConnection.isCaseSensitive()) {
                path = path.toLowerCase();
              }
            }
            smbFile = new RoiSmbFile(getPath(path), this);
            smbFile.init(userConnection, globalObject, false);

            gc.putWithExtendedKey("" + globalObject.getId(), path, smbFile);
            smbFile.setAnyFolder(path);
          }
        } else {
          gc.get("" + smbFile.getObjectId());
        }
        if (smbFile == null) {
          String name = path;
          if (path.indexOf("/") != -1) {
            name = path.substring(path.lastIndexOf("/") + 1);
          }

        }
      }
    } catch (final Exception e) {
      Log.log(Log.Severity.INFO, "Could not get object by path: " + path + ", " + e.getLocalizedMessage());
    }
    if(smbFile != null) {
      smbFile.setUseCache(useCache);
      smbFile.setTree(this);
    }
    return smbFile;
  }

  /**
   * Stores the wrapper under its id and its path, lowercased on case-insensitive connections, and
   * records that path on the wrapper; any failure, including a wrapper that is not a RoiSmbFile,
   * is ignored.
   */
  private void cacheObject(final UserConnection userConnection, final String path2, final Long id, final SmbFile smbFile) {
    try {
      String path = path2;
      if (!userConnection.isCaseSensitive()) {
        path = path.toLowerCase();
      }
      final SessionController sessionController = getSessionController(userConnection);
      final GenericCache gc = GenericCache.getInstance("RoiProtocols.SMB_" + sessionController.getSessionId());
      gc.putWithExtendedKey("" + id, path, smbFile);
      ((RoiSmbFile) smbFile).setAnyFolder(path);
    } catch (final Exception e) {

    }
  }

  /**
   * Returns the parent folder of a path: "/a/b.txt" gives "/a", "/b.txt" gives "/" and a path
   * without slashes gives "/".
   */
  private String getPath(final String p) {
    String sRet = "/";
    if (p.indexOf("/") != -1) {
      sRet = p.substring(0, p.lastIndexOf("/"));
      if (sRet.length() == 0) {
        sRet = "/";
      }
    }
    return sRet;
  }

  /**
   * Invalidates every id that the handler reports as changed in the SMB cache region, so later
   * getObject calls rebuild those wrappers.
   */
  private void cleanUpCache(final UserConnection userConnection, final ReuseFileHandler rfh) {
    final int len = rfh.getChangedIds().size();
    for (int i = 0; i < len; i++) {
      final Long id = (Long) rfh.getChangedIds().elementAt(i);
      RoiCacheHelper.invalidate(getSessionController(userConnection), "" + id, "RoiProtocols.SMB");
    }
  }

  @Override
  public void disconnect() {
    removeTree(userConnection, getTreeId());
    if (userConnection != null) {
      userConnection.setConnected(false);
    }
  }
}
