/*
 * Keeps the state of one connected share tree: a process-wide table of live trees keyed by tree
 * id, the file handles opened in this tree, and directory searches held in a per-tree cache.
 * makeNewTree resolves a share through SharePointManager, initialises a subclass instance and
 * registers it, after which lookupTree and removeTree consult the static table. Path operations
 * pass through getCorrectPathName before reaching the abstract methods that subclasses implement.
 * A search runs openQuery, then nextQuery or hasMore, and leaves the cache once exhausted or on
 * closeQuery. File handles come from getNextFileHandle and are recorded with listFile and dropped
 * with unlistFile.
 */
package valdator.roiprotocols.smb.service;

import valdator.commons.cache.GenericCache;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connected share tree, holding its open file handles and directory queries.
 */
public abstract class SmbTree {

    /**
     * Static, so it is shared by every tree and connection; it maps the Integer tree id assigned
     * in the constructor to the registered SmbTree.
     */
    public static Hashtable treeHash = new Hashtable();
    /**
     * Counter for search ids handed out by openQuery; it is only advanced while holding seqIdLock.
     */
    public int seqId = 0;
    private int internalId = 0;
    private static int globalTreeId = 0;

    private int treeId = 0;
    protected String treeName = null;
    /**
     * Next file handle candidate; getNextFileHandle advances it and wraps it below 0xFFFF.
     */
    private int nextHandle = 0x800;
    /**
     * Maps Integer file handle to its open SmbFile; getNextFileHandle synchronizes on this table
     * while probing for a free key.
     */
    protected Hashtable fileHandles = new Hashtable();

    public Object seqIdLock = new Object();

    private UserConnection userConnection = null;

    protected boolean useCache = true; //use the cache or not

    protected ShareInfo shareInfo = null; //root share info

    private boolean ipc = false;
    /**
     * Message queue for IPC trees; it starts as a concurrent queue but setIpcQueue can swap in any
     * Queue.
     */
    private Queue<DceMessage> ipcQueue = new ConcurrentLinkedQueue<>();

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public SmbTree() {
        // Each instance draws its id from the shared static counter, so ids stay distinct across
        // trees until the counter wraps.
        treeId = getSequenceId();
    }

    public void setIpc(boolean ipc) {
        this.ipc = ipc;
    }

    public boolean isIpc() {
        return ipc;
    }

    public void setIpcQueue(Queue<DceMessage> queue) {
        ipcQueue = queue;
    }

    public Queue<DceMessage> getIpcQueue() {
        return ipcQueue;
    }

    public static synchronized int getSequenceId() {
        globalTreeId++;
        // The % is applied before the &, so ids run from 1 up to 65534 and then wrap to 0: the
        // 65535th call yields 0 and the 65536th yields 1.
        return globalTreeId % 65535 & 0xFFFF;
    }

    public static SmbTree lookupTree(UserConnection userConnection, int treeId) {
        if (treeHash.containsKey(treeId)) {
            SmbTree tree = (SmbTree) treeHash.get(treeId);
            if (tree != null) {
                // A tree is hidden from a caller only when both sides carry a user name and the
                // names differ ignoring case; a missing connection or name on either side lets the
                // tree through.
                if (tree.getUserConnection() != null && userConnection != null &&
                        userConnection.getUserName() != null && tree.getUserConnection().getUserName() != null &&
                        !tree.getUserConnection().getUserName().equalsIgnoreCase(userConnection.getUserName())) {
                    return null;
                }
                return tree;
            }
        }
        return null;
    }

    /**
     * The connection argument is not consulted; any caller holding the id removes the tree from
     * the shared table.
     */
    public static void removeTree(UserConnection userConnection, int treeId) {
        if (treeHash.containsKey(treeId)) {
            treeHash.remove(treeId);
        }
    }

    public static SmbTree makeNewTree(UserConnection userConnection, String domainServerShare, boolean isIPC) throws Exception {
        SmbTree tree = null;
        tree = SmbConstants.getNewTree();
        tree.setUserConnection(userConnection);
        SharePointManager spMgr = SmbConstants.getNewSharePointManager();
        ShareInfo shareInfo = spMgr.getShareInfoByPath(userConnection, domainServerShare);
        // When the share cannot be resolved, the tree is never put into treeHash and the exception
        // below is thrown instead.
        if (shareInfo != null) {
            // IPC trees skip init and keep the default useCache of true; only the IPC flag and the
            // share name are set on them.
            if (!isIPC) {
                tree.init(userConnection, shareInfo);
                tree.setUseCache(shareInfo.isUseCache());
            }
            tree.setIpc(isIPC);
            tree.setTreeName(shareInfo.getName());
            treeHash.put(tree.getTreeId(), tree);
            return tree;
        }
        throw new Exception("Share not found");
    }

    public abstract void init(UserConnection userConnection, ShareInfo shareInfo);

    public abstract SmbInfo getSmbInfo(UserConnection userConnection);

    /**
     * Normalises the path through getCorrectPathName and then delegates to the subclass lookup.
     */
    public SmbFile getItemByPathIntern(UserConnection userConnection, String pathName) throws Exception {
        pathName = getCorrectPathName(pathName);
        return getItemByPath(userConnection, pathName);
    }

    /**
     * Resolves a path relative to the share.
     */
    public abstract SmbFile getItemByPath(UserConnection userConnection, String pathName) throws Exception;

    /**
     * @param id the file handle
     * @return the SmbFile registered under that handle, or null
     */
    public final SmbFile getItemById(UserConnection userConnection, long id) {
        // The long id is narrowed to int, so only its low 32 bits select the handle.
        SmbFile f = getItemByHandle(userConnection, (int) id);
        return f;
    }

    /**
     * @param pathName an absolute smbName of a file (not tree)
     * @return a vector with the resolved files/folders.
     */
    public abstract Vector getItemsOfPath(UserConnection userConnection, String pathName) throws Exception;

    /**
     * @param pathName an absolute smbName of a file (not tree)
     * @return a vector with the resolved files/folders.
     */
    public Vector getItemsOfPathIntern(UserConnection userConnection, String pathName) throws Exception {
        pathName = getCorrectPathName(pathName);
        return getItemsOfPath(userConnection, pathName);
    }

    /**
     * @param drm a query element as returned by getItemsOfPath()
     * @return the SmbFile; returns null, if not existing. Is used by nextQuery();
     */
    public abstract SmbFile getItem(UserConnection userConnection, Object drm);

    /*
     * Opens a new directory search over the items of the given path and
     * returns its search id.
     */
    public int openQuery(UserConnection userConnection, String pathName) throws Exception {
        pathName = getCorrectPathName(pathName);
        // The whole listing is built up front and stored in the query, so later nextQuery calls
        // walk this snapshot by index rather than re-reading the directory.
        Vector allFiles = getItemsOfPath(userConnection, pathName);
        SmbQuery smbQuery = new SmbQuery();
        smbQuery.setQueryElements(allFiles);
        GenericCache gc = getQueryCache();

        int searchId = 0;
        // Holding seqIdLock keeps two concurrent openQuery calls from drawing the same id or both
        // passing the contains check for one id.
        synchronized (seqIdLock) {
            do {
                searchId = seqId++;
                // Ids wrap at 65535 as in getSequenceId; the loop skips any id whose query is
                // still cached, so a long-running search keeps its number.
                searchId = searchId % 65535 & 0xFFFF;
            } while (gc.contains("" + searchId));
            gc.put("" + searchId, smbQuery);
            smbQuery.setSearchId(searchId);
        }

        return searchId;
    }

    private GenericCache getQueryCache() {
        // Each tree gets its own named cache, so search ids only need to be unique within a tree.
        return GenericCache.getInstance("SmbQueryCache_" + treeId, Integer.MAX_VALUE, 10000, 600000);
    }

    /*
     * Gets the next entry in a search previously started by openQuery().
     * The search is closed once its last entry has been returned.
     */
    public SmbFile nextQuery(UserConnection userConnection, int searchId) {
        // The query is looked up by the decimal string of its id, the same key openQuery stored it
        // under.
        SmbQuery smbQuery = (SmbQuery) getQueryCache().get("" + searchId);
        int itemCount = smbQuery.getItemCount();
        int index = smbQuery.getIndex();
        if (index < itemCount) {
            // getItem may return null for an element that no longer exists, so a null result here
            // does not mean the search has ended.
            SmbFile item = getItem(userConnection, smbQuery.getItem(index));
            index++;
            smbQuery.setIndex(index);
            // The query is dropped as soon as its last entry is handed out: with three items, the
            // third call returns item 2 and closes it, so a following hasMore finds nothing and
            // returns false.
            if (index >= itemCount) {
                closeQuery(userConnection, searchId);
            }
            return item;
        } else {
            closeQuery(userConnection, searchId);
            return null;
        }
    }

    /*
     * Closes a search previously started by openQuery().
     */
    public void closeQuery(UserConnection userConnection, int searchId) {
        getQueryCache().remove("" + searchId);
    }

    /*
     * If there is more item to return in a search previously started by
     * openQuery(). A finished search is closed.
     */
    public boolean hasMore(UserConnection userConnection, int searchId) {
        // An unknown or already closed id yields false rather than an error.
        SmbQuery smbQuery = (SmbQuery) getQueryCache().get("" + searchId);
        if (smbQuery != null) {
            int itemCount = smbQuery.getItemCount();
            int index = smbQuery.getIndex();
            boolean bRet = index < itemCount;
            if (!bRet) {
                closeQuery(userConnection, searchId);
            }
            return bRet;
        }
        return false;
    }

    public int getTreeId() {
        return treeId;
    }

    /**
     * open an existing file or create a new one, depending on the parameters.
     *
     * @return the opened file
     * @throws Exception
     */
    public final SmbFile getItemByPathIntern(UserConnection userConnection, SmbTree smbTree, String pathName,
                                             boolean fileShouldBeDirectory, boolean createIfNotExistant, boolean overwrite, boolean supersede, boolean failIfExists,
                                             boolean appendOnly, boolean deleteFileOnClose,
                                             int extFileAttr, FileAccessBean accessBean, int oplockLevel) throws Exception {

        // The lookup runs first, so failIfExists and createIfNotExistant are decided by whether
        // the path already resolves.
        SmbFile retFile = getItemByPathIntern(userConnection, pathName);
        if (retFile != null && failIfExists) {
            throw new SmbError(1, 80);
        }
        if (retFile == null && createIfNotExistant) {
            // A newly created item is opened with mode argument 2, while an existing item is
            // opened further down with 1.
            retFile = createItemIntern(userConnection, smbTree, pathName, fileShouldBeDirectory, extFileAttr);
            retFile.open(userConnection, smbTree, deleteFileOnClose, appendOnly, 2,
                    extFileAttr, accessBean, oplockLevel);
            checkAttributes(retFile, extFileAttr, userConnection, accessBean);
            return retFile;
        }
        if (retFile == null) {
            throw new SmbError(1, 2);
        }

        if (retFile == null) {
            throw new SmbError(2, 4);
        }
        retFile.open(userConnection, smbTree, deleteFileOnClose, appendOnly, 1, extFileAttr, accessBean, oplockLevel);
        // Either overwrite or supersede empties an existing file after it is opened; a freshly
        // created item is never emptied.
        if (overwrite || supersede) {
            retFile.empty(userConnection);
        }
        checkAttributes(retFile, extFileAttr, userConnection, accessBean);
        return retFile;
    }

    /**
     * Applies the requested attributes only when they differ from the file's current ones, the
     * value is not -1, 0 or 128, and bit 2 is set in the desired access mask.
     */
    private void checkAttributes(SmbFile retFile, int extFileAttr, UserConnection userConnection,
                                 FileAccessBean accessBean) throws Exception {
        //check special attributes (readonly,..)
        if (retFile != null && extFileAttr != -1 && retFile.haveAttributesChanged(extFileAttr)
                && extFileAttr != 128 && extFileAttr != 0) {
            //only applied when write access was requested
            if (accessBean != null && (accessBean.getDesiredAccess() & 2) != 0) {
                retFile.setFileAttributes(userConnection, extFileAttr);
            }
        }
    }

    public abstract SmbFile createItem(UserConnection userConnection, SmbTree smbTree, String pathName,
                                       boolean fileShouldBeDirectory, int extFileAttr) throws Exception;

    public SmbFile createItemIntern(UserConnection userConnection, SmbTree smbTree, String pathName,
                                    boolean fileShouldBeDirectory, int extFileAttr) throws Exception {
        pathName = getCorrectPathName(pathName);
        return createItem(userConnection, smbTree, pathName, fileShouldBeDirectory, extFileAttr);
    }

    private long counter = 0;

    /**
     * Probes up from nextHandle for a key not present in fileHandles; the handle is not stored
     * here, the caller registers it later with listFile.
     */
    public int getNextFileHandle(UserConnection userConnection) throws Exception {
        int t, c;
        synchronized (fileHandles) {
            c = 0xFFFF;
            do {
                t = nextHandle++;
                // The countdown allows 65535 candidates; on the 65536th attempt it throws
                // SmbError(1, 4).
                if (c-- == 0) {
                    throw new SmbError(1, 0x0004);
                }
                // Reducing modulo 0xFFFF keeps handles between 0 and 65534: a counter of 0xFFFF
                // maps to 0 and 0x10000 to 1.
                t = t % 0xFFFF;
            } while (fileHandles.containsKey(new Integer(t)));
        }
        return t;
    }

    /**
     * Any SmbFile already stored under this handle is replaced by f.
     */
    public void listFile(UserConnection userConnection, int tid, SmbFile f) {
        Integer handle = new Integer(tid);
        if (fileHandles.containsKey(handle)) {
            fileHandles.remove(handle);
        }
        fileHandles.put(handle, f);
    }

    public void unlistFile(int flid, UserConnection userConnection) {
        Integer handle = new Integer(flid);
        if (fileHandles.containsKey(handle)) {
            fileHandles.remove(handle);
        }
    }

    public final SmbFile getItemByHandle(UserConnection userConnection, int flid) {
        return (SmbFile) fileHandles.get(new Integer(flid));
    }

    /**
     * close all handles that are open in this connection to the tree
     */
    public final void closeAllHandles(UserConnection userConnection) {
        // Keys are copied into a list first, so the loop walks a fixed set even if closing a file
        // removes its entry from fileHandles.
        Enumeration enumer = fileHandles.keys();
        ArrayList keys = new ArrayList();
        while (enumer.hasMoreElements()) {
            Integer key = (Integer) enumer.nextElement();
            keys.add(key);
        }
        int len = keys.size();
        for (int i = 0; i < len; i++) {
            // Each close is tried on its own; a failure is printed to stderr and the remaining
            // handles are still closed.
            try {
                Integer key = (Integer) keys.get(i);
                SmbFile sfile = (SmbFile) fileHandles.get(key);
                sfile.close(userConnection, this, key);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    public abstract void moveItem(UserConnection userConnection, int flags, String oldName, String newName)
            throws Exception;


    /**
     * Both names are normalised before the subclass performs the move.
     */
    public void moveItemIntern(UserConnection userConnection, int flags, String oldName, String newName) throws Exception {
        oldName = getCorrectPathName(oldName);
        newName = getCorrectPathName(newName);
        moveItem(userConnection, flags, oldName, newName);
    }

    public Vector listSharePoints(UserConnection userConnection) throws Exception {
        SharePointManager spMgr = SmbConstants.getNewSharePointManager();
        return spMgr.listSharePoints(userConnection);
    }

    /**
     * Returns the path name unchanged.
     */
    public static String getCorrectPathName(String pathName) {
        return pathName;
    }

    protected boolean pathMatch(String searchPattern, String candidate, UserConnection userConnection) {
        // A ".." entry is matched as if it were ".".
        if ("..".equals(candidate)) {
            candidate = ".";
        }
        // The pattern "." matches nothing, and an empty pattern matches every entry except ".".
        if (".".equals(searchPattern)) {
            return false;
        } else if (searchPattern.isEmpty()) {
            return !".".equals(candidate);
        }
        // transform to Java-Reg-Expression:
        searchPattern = searchPattern.replaceAll("[\\^\\-\\[\\]\\\\.$+(){}|]", "\\\\$0"); //escape regex metacharacters with a backslash
        // A run of wildcards holding more than one character, with at least one *, is shortened to
        // a single * when it sits before a quote, an escaped dot or the end: "**.txt" becomes
        // "*.txt".
        searchPattern = searchPattern.replaceAll("([>*]+[*][>*]*|[>*]*[*][>*]+)(\"|\\\\[.]|$)", "*$2"); //collapse wildcard runs containing * into a single *
        // "*.txt" has by now become the regex .*\.txt, which matches "a.txt" but not "a.doc".
        searchPattern = searchPattern.replace("*", ".*");
        // A < at the very end becomes an alternation covering a name with no dot, a trailing dot,
        // a leading dot, or dots at both ends; any other < matches anything.
        searchPattern = searchPattern.replaceAll("<$", Matcher.quoteReplacement("([^.]*|[^.]*[.]|[.][^.]*|[.].*[.])"));
        searchPattern = searchPattern.replace("<", ".*");
        searchPattern = searchPattern.replace("?", ".");
        Pattern p = Pattern.compile("(>+)(\"|\\\\[.]|$)"); //runs of > before a dot or the end match up to that many characters
        Matcher m;
        // The matcher is rebuilt on every pass because the pattern string changes after each
        // replacement.
        while ((m = p.matcher(searchPattern)).find()) {
            // "a>>" becomes a.{0,2}, matching "a", "ab" and "abc".
            searchPattern = searchPattern.substring(0, m.start(1)) + ".{0," + (m.end(1) - m.start(1)) + "}" + searchPattern.substring(m.end(1));
        }
        // Any > left over, one not in a run before a dot or the end, matches one non-dot
        // character.
        searchPattern = searchPattern.replace(">", "[^.]");
        // A quote matches a literal dot or the end of the name.
        searchPattern = searchPattern.replace("\"", "([.]|$)");
        // The whole candidate must match; case is ignored unless the connection reports itself as
        // case sensitive.
        return Pattern.compile(searchPattern, (userConnection.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE)).matcher(candidate).matches();
    }


    protected String getPatternOfPath(String pathName) {
        //backslashes are normalized to slashes before taking the last path segment
        pathName = pathName.replace('\\', '/');
        // With no separator the whole input is the pattern: "\dir\*.txt" gives "*.txt", and
        // "*.txt" stays "*.txt".
        int ind = pathName.lastIndexOf("/");
        if (ind != -1) {
            pathName = pathName.substring(ind + 1);
        }
        return pathName;
    }

    protected boolean hasWildCards(String pathName) {
        // The five characters checked are exactly those pathMatch treats as wildcards: *, <, >, ?
        // and the double quote.
        return pathName.indexOf("*") != -1 || pathName.indexOf("<") != -1 || pathName.indexOf(">") != -1
                || pathName.indexOf("?") != -1 || pathName.indexOf("\"") != -1;
    }

    /**
     * closing the tree, i.e. closing all open connections to it
     */
    public abstract void disconnect();

    /**
     * @return the treeName
     */
    public String getTreeName() {
        return treeName;
    }

    /**
     * @param treeName the treeName to set
     */
    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    /**
     * @return the UserConnection
     */
    public UserConnection getUserConnection() {
        return userConnection;
    }

    /**
     * @param userConnection the UserConnection to set
     */
    public void setUserConnection(UserConnection userConnection) {
        this.userConnection = userConnection;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

}
