package valdator.searchengine.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.commons.utils.TempFile;
import valdator.commons.utils.WaitThread;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.documentservice.server.impl.BaseObjectConverter;
import valdator.roi.common.beans.IndexInfoBean;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.ToTextIndexUtils;
import valdator.roi.ejb.mbeans.ToTextIndexInfo;
import valdator.roi.ejb.mbeans.ToTextIndexService;
import valdator.roi.lucene.ejb.beans.RoiIndexSyncBean;
import valdator.roi.lucene.ejb.common.LuceneResultBean;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.roi.searchengine.AdvancedSearchResult;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineIndexSystemStatistic;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.DocumentProxy;
import valdator.searchengine.proxy.HighlightingProxy;
import valdator.searchengine.proxy.HitsProxy;
import valdator.searchengine.proxy.IndexReaderProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;
import valdator.searchengine.proxy.IndexWriterProxy;
import valdator.searchengine.proxy.LockProxy;
import valdator.searchengine.proxy.lucene19.Lucene19DirectoryProxy;
import valdator.searchengine.realtime.RealtimeIndex;

import java.io.File;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages Index access and the document handling for indexing
 */
public class IndexHandler implements IndexHandlerInterface {

    /**
     * Set by openForIndexing and read by prepareWrite to open the writer, so prepareWrite fails
     * while this is still null; close closes it and resets it to null.
     */
    private DirectoryProxy directory;

    /**
     * Open only during indexing and used by deleteFromIndex; it stays null when openForIndexing
     * found no index of this engine in the directory, and then deletions go through the writer
     * alone.
     */
    private IndexReaderProxy indexReader;

    // Property set from the index list getter to inform the caller whether the list was filled completely
    // i.e. has more documents to be processed.
    private boolean hasMoreDocuments;

    // Remember documents, that have not been indexed because we found them in the open file hash
    private static Set<String> rememberNotIndexSet = new HashSet<>();
    /**
     * Null until prepareWrite opens it; indexNewDocument passes it to the XMLIndexer, and
     * deleteFromIndex deletes through it when it is set.
     */
    private IndexWriterProxy indexWriter;

    /**
     * Used wherever a caller passes a null index name, and the only name used by openForSearch and
     * unlockAll.
     */
    private static String defaultIndexName = "roiTextIndex";

    // Global index searcher, shared by all instances of this class
    public static IndexSearcherProxy globalIndexSearcher;
    /**
     * Per-instance searcher; search and getTerms use it ahead of globalIndexSearcher whenever it
     * is non-null, and close closes only this one.
     */
    private IndexSearcherProxy searcher;
    /**
     * Directory under globalIndexSearcher; closeGlobalIndexSearch closes both and resets both to
     * null together.
     */
    public static DirectoryProxy globalIndexDbDirectory;
    /**
     * Monitor held in openSearch while the global searcher is checked and opened, so concurrent
     * callers cannot each open their own global searcher.
     */
    public static Object openSearchSync = new Object();
    /**
     * Number of raw hits of the last search on this instance, counted before duplicate ids are
     * dropped; exposed through getHitCount.
     */
    private long hitCount;
    /**
     * Taken in openForIndexing only for an index kept in the database; released as the first step
     * of close.
     */
    private LockProxy dbLock;
    /**
     * Receives all log and error output of this handler; replaceable through setSystemStatistic.
     */
    protected DocumentServiceStatisticHolder systemStatistic = new DocumentServiceSearchEngineIndexSystemStatistic();

    @Override
    public void setSystemStatistic(DocumentServiceStatisticHolder systemStatistic) {
        this.systemStatistic = systemStatistic;
    }

    /**
     * Closes all index objects like indexReader, indexWriter and indexDirectory.
     *
     * @throws Exception - If there any problem with the index objects.
     */
    @Override
    public void close() throws Exception {
        // The lock is released before the index objects are closed; each closed object is set to
        // null so later calls see it as not open. globalIndexSearcher is left open here and is
        // closed only by closeGlobalIndexSearch.
        if (dbLock != null) {
            dbLock.releaseLock();
        }
        if (indexReader != null) {
            indexReader.close();
            indexReader = null;
        }
        if (indexWriter != null) {
            indexWriter.close();
            indexWriter = null;
        }
        if (directory != null) {
            directory.close();
            directory = null;
        }

        if (searcher != null) {
            searcher.close();
            searcher = null;
        }
    }

    /**
     * opens the index directory with an index reader. Should only been called when writing to the index.
     *
     * @param sessionController Session controller for accessing the meta database.
     * @param indexName         The name of the index.
     * @throws Exception - If there any problem by opening the index directory.
     */
    @Override
    public void openForIndexing(SessionController sessionController,
                                String indexName) throws Exception {
        // A null name selects the default index "roiTextIndex".
        indexName = indexName == null ? defaultIndexName : indexName;

        // isExportedIndex only reads the global export flag, so the database lock below is taken
        // just when the index is kept in the database.
        boolean isExported = isExportedIndex(sessionController,
                indexName);

        if (!isExported) {
            // The lock is keyed by the index name together with "RoiLockFile".
            dbLock = LockProxy.getInstance(sessionController);
            dbLock.obtainLock(sessionController,
                    indexName,
                    "RoiLockFile");
        }

        // When export is on, useSecondIndexForIndexing selects the "_indexing" folder for writing;
        // for the database index the flag changes nothing.
        directory = getIndexDirectoryForIndexing(sessionController,
                indexName,
                RoiIndexSyncBean.useSecondIndexForIndexing);

        // Remove a remaining lock on the index directory
        if (directory.isLocked(sessionController,
                indexName)) {
            // Runs after the database lock, when one is taken, has been obtained, so a directory
            // lock left behind by an earlier run is cleared only by the holder of that lock.
            directory.unlock(sessionController,
                    indexName);
        }

        // open indexreader
        try {
            // A reader that fails to open is tolerated only while the directory holds no index of
            // this engine (no "segments" file for Lucene 1.9, no "segments_N" for Lucene 4; those of
            // the other engine may stay after a switch): prepareWrite then creates it and
            // deleteFromIndex deletes through the writer alone. Any other failure is passed on, so
            // an existing index is never recreated over.
            indexReader = directory.openIndexReader();
        } catch (Exception e) {
            // Lucene19DirectoryProxy is checked for the single file "segments"; any other proxy
            // type is checked for generation names, e.g. "segments_3" matches
            // startsWith("segments_") while a bare "segments" does not.
            for (String name : directory.list()) {
                if (directory instanceof Lucene19DirectoryProxy ? name.equals("segments") : name.startsWith("segments_")) {
                    throw e;
                }
            }
            // No index of this engine exists yet, so indexing continues without a reader.
            indexReader = null;
        }
    }

    /**
     * Returns an open directory, either the exported file-system folder or the database index
     * named indexName. The file-system folder is used only when export is on, a path is
     * configured, the folder exists and opening it succeeds; every other case, including an open
     * failure, which is logged, falls back to the database directory.
     */
    private DirectoryProxy getIndexDirectoryForIndexing(SessionController sessionController,
                                                        String indexName,
                                                        boolean secondIndex) throws Exception {
        DirectoryProxy directory = null;

        boolean fsIndex = false;

        if (RoiIndexSyncBean.indexExported) {
            String indexDir = null;
            try {
                // Any throwable here leaves indexDir null, which sends the method to the database
                // directory below.
                indexDir = getIndexDir(RoiIndexSyncBean.exportedIndexPath,
                        secondIndex);
            } catch (Throwable e) {

            }

            if (indexDir != null) {
                try {
                    File f = new File(indexDir);
                    if (f.exists()) {
                        directory = DirectoryProxy.getInstance(sessionController);
                        directory.openIndexFsDirectory(sessionController,
                                indexDir,
                                false);
                        // Set only after openIndexFsDirectory returned, so an exception while
                        // opening leaves fsIndex false and the database branch below runs.
                        fsIndex = true;
                    }
                } catch (Exception e) {
                    systemStatistic.create.error("Error getting index directory",
                            null,
                            e);
                }
            }
        }

        if (!fsIndex) {
            // A new proxy instance is taken for the database directory instead of reusing the one
            // created for the file-system attempt.
            directory = DirectoryProxy.getInstance(sessionController);
            directory.openIndexDbDirectory(sessionController,
                    indexName,
                    false,
                    false);
        }

        return directory;
    }

    /**
     * Maps the exported base path to the folder actually used, e.g. "/data/idx" gives
     * "/data/idx_indexing" when secondIndex is true and "/data/idx" when false; a null base stays
     * null.
     */
    private String getIndexDir(String indexDir,
                               boolean secondIndex) {
        if (indexDir == null) return null;
        if (secondIndex) {
            return indexDir + "_indexing";
        } else {
            return indexDir;
        }
    }

    /**
     * Loads the export flag and export path from the meta database into the static fields of
     * RoiIndexSyncBean, which every export, import, flush, search and indexing method here reads;
     * flushExportedIndexes and unlockAll call it first so they act on the current configuration.
     */
    public void loadIndexExportSettings(SessionController sessionController) throws Exception {
        String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";
        MetaDb metaDb = sessionController.getMetaDbInstance();
        boolean exportIndex = false;
        try {
            // Only the first value of the property is read; new Boolean(String) is true only for
            // "true" in any letter case, and any exception while reading leaves export switched
            // off.
            exportIndex = new Boolean(metaDb.getSimplePropertyValue(baseKey + "/DoExportIndexToFS")[0]);
        } catch (Exception e) {

        }
        RoiIndexSyncBean.indexExported = exportIndex;

        if (exportIndex) {
            String indexDir = null;
            try {
                indexDir = metaDb.getSimplePropertyValue(baseKey + "/ExportIndexDirectory")[0];
            } catch (Throwable e) {

            }

            // If the path could not be read, export stays on while exportedIndexPath becomes null;
            // getIndexDir then returns null and the directory openers fall back to the database
            // index.
            if (indexDir != null) {
                // strip off trailing path separators
                while (indexDir.endsWith("\\") || indexDir.endsWith("/")) {
                    indexDir = indexDir.substring(0,
                            indexDir.length() - 1);
                }

                // Both the main folder and its "_indexing" counterpart are created up front,
                // because the file-system openers use a folder only if it already exists; the
                // mkdirs result is not checked.
                File f = new File(indexDir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(indexDir + "_indexing");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
            RoiIndexSyncBean.exportedIndexPath = indexDir;
        } else {
            RoiIndexSyncBean.exportedIndexPath = null;
        }
    }

    /**
     * Both parameters are ignored; the answer depends only on the global export flag.
     */
    private boolean isExportedIndex(SessionController sessionController,
                                    String indexName) throws Exception {
        return RoiIndexSyncBean.indexExported;
    }

    /**
     * Get a list with ids of documents that need to be re-indexed.
     *
     * @param sessionController Session controller for accessing the meta database.
     * @param tableName         The tablename wich contain the ids.
     * @param inIndexMode       If it is in index mode then it adds the ids to a list and deletes it from index if exists.
     * @return List with ids to be indexed.
     * @throws Exception - If the database is not reachable.
     */
    @Override
    public List<IndexObjectHolder> deleteOrGetIndexFromList(SessionController sessionController,
                                                            int maxDocuments,
                                                            String indexName,
                                                            String tableName,
                                                            boolean inIndexMode) throws Exception {
        // Holders for the ids returned to the caller; rows held back because their file is open
        // are put back in the queue table instead of being added here.
        List<IndexObjectHolder> idsToIndex = new ArrayList<>();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        // Counts only rows added to the result, not skipped ones; it decides hasMoreDocuments
        // after the loop.
        int i = 0;
        try (Connection conn = cu.getConnection()) {
            // Becomes the exclusive upper SORTID bound of this batch.
            long minSortId = 0;
            // limit the selection to maxDocuments sortids above the minimum sortid
            String minSelect = "select min(SORTID) from " + tableName;
            try (PreparedStatement ps = conn.prepareStatement(minSelect)) {
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs != null) {
                        rs.next();
                        // The window is maxDocuments sort ids above the smallest one, e.g. minimum
                        // 100 with maxDocuments 50 selects SORTID 100 to 149, which yields fewer
                        // than 50 rows when sort ids have gaps. An empty table gives SQL NULL,
                        // which getLong reads as 0, so the bound is just maxDocuments.
                        minSortId = rs.getLong(1) + maxDocuments;
                    }
                }
            }
            if (systemStatistic.create.logDebug()) {
                systemStatistic.create.debug("getting from " + tableName + " < " + minSortId,
                        null,
                        null);
            }
            // The table name is concatenated into the SQL; only the sort id bound is a bind
            // parameter.
            String select = "select ID,SORTID from " + tableName + " where SORTID < ? " +
                    "order by SORTID asc";

            try (PreparedStatement ps = conn.prepareStatement(select)) {
                ps.setLong(1,
                        minSortId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs != null) {
                        // Assumed true for a batch and cleared after the loop only if few rows
                        // were taken.
                        hasMoreDocuments = true;

                        while (rs.next()) {
                            long myId = rs.getLong(1);
                            long mySortId = rs.getLong(2);
                            // The queue marks deleted objects with non-positive ids: id holds the
                            // absolute value used for the index, e.g. -42 becomes 42, while myId
                            // keeps the sign for the queue-table operations.
                            long id = myId;

                            if (id < 0) {
                                id = -id;
                            }

                            boolean skipIndexing = false;

                            // A file present in OpenFileHelper.randomFileHash is still open, so it
                            // is held back, and its id is remembered in the static set shared by
                            // all instances.
                            if (OpenFileHelper.randomFileHash.containsKey(String.valueOf(myId))) {
                                skipIndexing = true;
                                rememberNotIndexSet.add(String.valueOf(myId)); // Merken, dass Datei gerade nicht indiziert werden darf
                                if (systemStatistic.create.logDebug()) {
                                    systemStatistic.create.debug("File is still open, so skip indexing (1)",
                                            myId + "",
                                            null);
                                }
                            }

                            // In index mode a remembered id is held back once more and then
                            // forgotten, e.g. an id seen open during a listing pass is skipped in
                            // the next index-mode pass even if it has since been closed; an id
                            // found open during an index-mode pass is added above and removed here
                            // in the same step.
                            if (inIndexMode && rememberNotIndexSet.contains(String.valueOf(myId))) {
                                skipIndexing = true;
                                if (systemStatistic.create.logDebug()) {
                                    systemStatistic.create.debug("File is still open, so skip indexing (2)",
                                            myId + "",
                                            null);
                                }
                                rememberNotIndexSet.remove(String.valueOf(myId));
                            }

                            // Held-back rows are neither returned nor counted in i.
                            if (skipIndexing) {
                                // remove from index table and re-add it there
                                if (systemStatistic.create.logDebug()) {
                                    systemStatistic.create.debug("Remove from index and re-add it",
                                            myId + "",
                                            null);
                                }

                                // Deleting the row and inserting the id again keeps the object
                                // queued for a later batch instead of losing it.
                                ToTextIndexUtils.delete(conn,
                                        tableName,
                                        myId,
                                        mySortId);
                                try {
                                    ToTextIndexUtils.insert(conn,
                                            tableName,
                                            myId);

                                    if (systemStatistic.create.logDebug()) {
                                        systemStatistic.create.debug("Re-added to index table",
                                                myId + "",
                                                null);
                                    }
                                } catch (Exception ex) {
                                    systemStatistic.create.error("Error getting textIndex ids",
                                            null,
                                            ex);
                                }
                            } else {
                                // Records the id together with its table in the shared map,
                                // synchronizing on the map itself.
                                synchronized (ToTextIndexService.indexedDoubleIds) {
                                    IndexInfoBean iib = new IndexInfoBean();
                                    iib.setId(myId);
                                    iib.setTableName(tableName);
                                    ToTextIndexService.indexedDoubleIds.put(myId,
                                            iib);
                                }
                                boolean shouldBeanIndexed = false;
                                IndexObjectHolder ioh = new IndexObjectHolder();
                                // Positive ids are checked against the indexing rules; zero and
                                // negative ids are delete markers and are never indexed.
                                if (myId > 0) {
                                    shouldBeanIndexed = isObjectValidForIndex(sessionController,
                                            id);
                                    ioh.setDelete(false);
                                } else {
                                    shouldBeanIndexed = false;
                                    ioh.setDelete(true);
                                }
                                // The holder stores the absolute id, so callers no longer see the
                                // sign and use isDelete instead.
                                ioh.setId(new Long(id));
                                ioh.setIndexed(shouldBeanIndexed);

                                idsToIndex.add(ioh);

                                String idStr = String.valueOf(id);
                                // we're in indexing
                                if (inIndexMode) {
                                    // In index mode the old entries of the object are removed
                                    // before new ones can be written, so re-indexing does not
                                    // leave duplicate documents; subclasses can move this step
                                    // through the hook methods.
                                    deleteFromIndexBeforeIndexing(idStr);
                                }

                                // Reported to RealtimeIndex for every returned id, in index mode
                                // and outside it.
                                postIndex(idStr);

                                // To check if you're not at the end
                                i++;
                                // delete entries of deleted objects from the table in index mode
                                try {
                                    // Delete-marker rows are removed from the queue here in index
                                    // mode, because buildIndexFromList deletes queue rows only for
                                    // holders that are not deletions; a failure is ignored so the
                                    // rest of the batch goes on.
                                    if (myId < 0) {
                                        if (inIndexMode) {
                                            ToTextIndexUtils.delete(conn,
                                                    tableName,
                                                    myId,
                                                    mySortId);
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }

                        // With maxDocuments 50, a batch of 48 or fewer taken rows ends the run,
                        // while 49 or 50 keeps hasMoreDocuments true.
                        if (i < maxDocuments - 1) {
                            hasMoreDocuments = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors go to ExceptionUtils.handleException; if that returns normally, the ids
            // collected so far are still returned.
            ExceptionUtils.handleException(e);
        }
        return idsToIndex;
    }

    /**
     * Hook run in index mode before the object is written; this class deletes the old entries
     * right away.
     */
    protected void deleteFromIndexBeforeIndexing(String idStr) throws Exception {
        deleteFromIndex(idStr);
    }

    /**
     * Hook called by buildIndexFromList for delete holders; it does nothing here because
     * deleteOrGetIndexFromList has already removed those entries in index mode.
     */
    protected void deleteFromIndexAfterIndexing(String idStr) throws Exception {

    }

    /**
     * Passes the id on to the realtime index for every id taken from the queue.
     */
    protected void postIndex(String idStr) {
        RealtimeIndex.postIndex(idStr);
    }

    /**
     * Deletes every document whose "id" term equals idStr, through the reader and through the
     * writer, whichever of them is open, so both may run for the same id.
     */
    protected void deleteFromIndex(String idStr) throws Exception {
        // Delete entries from index
        if (indexReader != null) {
            indexReader.deleteDocuments("id",
                    idStr);
        }
        if (indexWriter != null) {
            indexWriter.deleteDocuments("id",
                    idStr);
        }
    }

    /**
     * An object that cannot be loaded, for example because it was deleted, is treated as not
     * indexable.
     */
    private static boolean isObjectValidForIndex(SessionController sessionController,
                                                 long id) throws Exception {
        GlobalObjectClientBean clientBean = null;
        try {
            clientBean = sessionController.getGlobalObjectById(id);
        } catch (Exception e) {
            Log.debug(e);
            return false;
        }
        return isObjectValidForIndex(sessionController,
                clientBean);
    }

    /**
     * Applies the rules in order: temporary objects, objects whose class is in the comma-separated
     * exclusion setting, and objects whose name matches the configured name patterns return false,
     * and everything else returns true. Any exception along the way returns true, so a failing
     * configuration lookup leads to the object being indexed. The exclusion setting is read again
     * on every call.
     */
    public static boolean isObjectValidForIndex(SessionController sessionController,
                                                GlobalObjectClientBean clientBean) {
        try {
            // Tests the temporary bit of the system flags; any other bits set do not matter.
            if ((clientBean.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY) > 0) {
                return false;
            }
            Set<String> notIndexedClasses = new HashSet<>();
            RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
            String str = rpmd.getClassnameNotToTextindex();

            if (str != null) {
                String[] split = str.split(",");
                for (String className : split) {
                    // Entries are trimmed and lower-cased, e.g. "Mail, TempDoc" gives {"mail",
                    // "tempdoc"}, so the class-name match below ignores case and spaces around
                    // commas.
                    notIndexedClasses.add(className.trim().toLowerCase());
                }
            }

            if (notIndexedClasses.contains(clientBean.getClassName().toLowerCase())) {
                return false;
            }

            // TODO: Cache this call
            MetaDb mdb = sessionController.getMetaDbInstance();

            // Without a meta database the name-pattern check is skipped and the object counts as
            // indexable.
            if (mdb == null) {
                return true;
            }

            MetaDbNameMatcherUtils mu = new MetaDbNameMatcherUtils(mdb);

            if (mu.nameMatches(clientBean.getName(),
                    "MAIN_MODULE_MANAGEMENT/textindexservice/control/NotIndexedObjectNames")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.debug(e);
            return true;
        }
    }

    /**
     * Applies exactly the same rules as isObjectValidForIndex, without any extra
     * content-extraction check.
     */
    @Override
    public boolean isObjectValidForIndexAndContentExtraction(SessionController sessionController,
                                                             GlobalObjectClientBean clientBean) {
        return isObjectValidForIndex(sessionController,
                clientBean);
    }

    @Override
    public void prepareWrite(SessionController sessionController,
                             boolean closeReader) throws Exception {
        // createNewIndex is false only when closeReader is true and a reader was open; in every
        // other case, including a directory that had no index, true is passed to openIndexWriter.
        boolean createNewIndex = false;

        // The reader is closed and set to null before the writer opens, so later deletions go
        // through the writer.
        if (closeReader && indexReader != null) {
            indexReader.close();
            indexReader = null;
        } else {
            createNewIndex = true;
        }

        // Needs the directory opened by openForIndexing.
        indexWriter = directory.openIndexWriter(sessionController,
                createNewIndex);
    }

    /**
     * Indexes all objects that were put on the idsToIndex list by looping through the idsToIndex list and index them correspending to the given params.
     *
     * @param sessionController Session controller for accessing the meta database.
     * @param idsToIndex        List containing objects that should be indexed from the caller since the difference to deleteOrGetIndexFromList is
     *                          that this method loops through the given list and GETS the IDS only.
     * @param indexName         The name of the index.
     * @param tableName         The tablename for manipulating the ids on success or failure.
     * @throws Exception - If the database is not reachable.
     */
    @Override
    public void buildIndexFromList(SessionController sessionController,
                                   List<IndexObjectHolder> idsToIndex,
                                   String indexName,
                                   String tableName,
                                   int pass) throws Exception {
        // Each holder in the list is processed in order; index engine failures stop the loop,
        // while other per-object failures are logged and the loop goes on.
        ConnectionUtils cu = new ConnectionUtils(sessionController);

        try (Connection conn = cu.getConnection()) {

            int len = idsToIndex.size();

            for (int i = 0; i < len; i++) {

                IndexObjectHolder ioh = idsToIndex.get(i);

                long myId = ioh.getId();

                // Statistics and the queue counter are updated for every holder, delete markers
                // included.
                IndexStatistic.getInstance().count(1);
                ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
                ttii.setLastObjectIndexTime(new Date());
                ttii.setActIndexQueue(ttii.getActIndexQueue() + 1);


                if (!(ioh.isDelete())) {
                    try {

                        /// HIER WIRD TEXT INDIZIERT
                        try {

                            // A holder flagged as not indexable skips this block but still reaches
                            // the queue-row delete below, so invalid objects leave the queue
                            // without being indexed.
                            if (ioh.isIndexed()) {
                                GlobalObjectClientBean clientBean = null;
                                try {
                                    // A failed lookup leaves clientBean null and is handled like a
                                    // deleted object.
                                    clientBean = sessionController.getGlobalObjectById(new Long(myId));
                                } catch (Exception ex) {

                                }
                                if (clientBean == null) {
                                    // Object has been deleted in the meantime
                                    systemStatistic.create.warn("Object doesn't exist any more, not indexing",
                                            null,
                                            myId + "",
                                            null);
                                } else {
                                    // isIndexAble is a further per-object condition; objects
                                    // failing it are skipped silently and still removed from the
                                    // queue.
                                    if (clientBean.isIndexAble()) {
                                        ttii.setActIndexedObjectId(clientBean.getId());

                                        if (systemStatistic.create.logDebug()) {
                                            systemStatistic.create.debug("Indexing: " + i + "/" + len +
                                                            ",Memory Free/total =" + Runtime.getRuntime().freeMemory() / 1024 +
                                                            "/" +
                                                            Runtime.getRuntime().totalMemory() / 1024,
                                                    null,
                                                    clientBean.getId() + "",
                                                    null);
                                        }

                                        // Writes through indexWriter, so prepareWrite must have
                                        // run before this loop.
                                        indexNewDocument(sessionController,
                                                clientBean,
                                                pass);
                                        // Checked after each document so a session lost during a
                                        // long conversion is restored before the next object.
                                        sessionController.reconnectIfNeeded();

                                    }
                                }
                            }

                        } catch (IndexEngineException ex) {
                            // index engine errors are passed on to the caller
                            throw ex;
                        } catch (Exception ex) {
                            // Other errors for one object are logged, and its queue row is still
                            // removed below.
                            systemStatistic.create.error("error building index",
                                    null,
                                    ex);
                        }

                        try {
                            // The queue row is removed whatever the indexing outcome; a failed
                            // removal is only printed.
                            ToTextIndexUtils.delete(conn,
                                    tableName,
                                    myId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (IndexEngineException ex) {
                        // index engine errors are passed on to the caller
                        throw ex;
                    } catch (Exception ex) {
                        systemStatistic.create.error("Error building index",
                                null,
                                ex);
                    }
                } else {
                    // The sign of a delete marker is dropped before the id is passed on, e.g. -42
                    // becomes "42".
                    long id = ioh.getId();
                    if (id < 0) {
                        id = -id;
                    }
                    deleteFromIndexAfterIndexing("" + id);
                }
            }

            // Ids that the subclass reports as failed are inserted into the queue table again once
            // the whole loop is done; this class reports none.
            List<Long> faultyIds = finishIndexLoop();
            for (Long faultyId : faultyIds) {
                ToTextIndexUtils.insert(conn,
                        tableName,
                        faultyId);
            }
        } catch (Exception e) {
            // An IndexEngineException rethrown inside the loop also arrives here, skipping
            // finishIndexLoop, and reaches the caller only if handleException throws it.
            systemStatistic.create.error("Error building index",
                    null,
                    e);
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Hook returning ids whose indexing failed; this class returns an empty list.
     */
    protected List<Long> finishIndexLoop() throws Exception {
        return new ArrayList<>();
    }

    /**
     * Method for checking if indexing is needed. Executes a select statement and compares the maximum sort_id with the minimum sort_id. When the difference is greater
     * than 0 we should start indexing.
     *
     * @param sessionController Session controller for accessing the meta database.
     * @param tableName         The tablename wich contains the ids.
     * @return True if there are entries to be indexed, false otherwise or on failure.
     */
    @Override
    public boolean doIndexing(SessionController sessionController,
                              String tableName) throws Exception {
        // The query yields the span of sort ids, not the row count: SORTID 10 and 14 give 14 - (10
        // - 1) = 5, a single row gives 1, and an empty table gives NULL, which getInt reads as 0
        // so no indexing is started and hasMoreDocuments is cleared.
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        boolean doIndexing = false;
        try (Connection conn = cu.getConnection()) {
            try (PreparedStatement pstmt = conn.prepareStatement("select nullif(max(sortid) - (min(sortid) - 1),0) from " +
                    tableName);
                 ResultSet rs = pstmt.executeQuery();) {
                if (rs != null) {
                    if (rs.next()) {
                        int count = rs.getInt(1);
                        if (count > 0) {
                            doIndexing = true;
                        } else {
                            hasMoreDocuments = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On a database error the result is false and hasMoreDocuments is left unchanged.
            systemStatistic.create.error("Error in indexing",
                    null,
                    e);
        }

        return doIndexing;
    }

    /**
     * gets the current index size.
     *
     * @param sessionController Session controller for accessing the meta database.
     * @param indexName         The name of the index.
     * @return Current index size.
     * @throws Exception - If there any problem while retrieving the index size.
     */
    @Override
    public long getIndexSize(SessionController sessionController,
                             String indexName) throws RemoteException, Exception {
        // Asks a fresh proxy by index name, so this works without any directory opened by this
        // instance.
        DirectoryProxy dbDirectory = DirectoryProxy.getInstance(sessionController);
        return dbDirectory.getIndexSize(sessionController,
                indexName);
    }

    @Override
    public void exportIndex(SessionController sessionController,
                            String indexName,
                            boolean secondIndex) throws RemoteException, Exception {
        // Does nothing unless export is on; a null name selects the default index, and the folder
        // is the main or "_indexing" one depending on secondIndex.
        if (RoiIndexSyncBean.indexExported) {
            indexName = indexName == null ? defaultIndexName : indexName;
            String indexDir = null;
            indexDir = getIndexDir(RoiIndexSyncBean.exportedIndexPath,
                    secondIndex);

            DirectoryProxy dbDirectory = DirectoryProxy.getInstance(sessionController);
            dbDirectory.exportIndex(sessionController,
                    indexName,
                    indexDir,
                    secondIndex);
        }
    }

    @Override
    public void exportFsIndex(SessionController sessionController,
                              boolean secondIndex) throws RemoteException, Exception {
        // Source and target are the two exported folders, e.g. with base "/x" and secondIndex true
        // the source is "/x" and the target "/x_indexing"; with secondIndex false it is the other
        // way round.
        if (RoiIndexSyncBean.indexExported) {
            String indexSrcDir = null, indexDstDir = null;
            indexDstDir = getIndexDir(RoiIndexSyncBean.exportedIndexPath,
                    secondIndex);
            indexSrcDir = getIndexDir(RoiIndexSyncBean.exportedIndexPath,
                    !secondIndex);

            DirectoryProxy directoryProxy = DirectoryProxy.getInstance(sessionController);
            directoryProxy.exportFsIndex(sessionController,
                    indexSrcDir,
                    indexDstDir);
        }
    }

    @Override
    public void closeGlobalIndexSearch() {
        // Close errors are ignored and both static fields are reset anyway, so the next openSearch
        // opens a new global searcher.
        if (globalIndexSearcher != null) {
            try {
                globalIndexSearcher.close();
                if (globalIndexDbDirectory != null) {
                    globalIndexDbDirectory.close();
                }

            } catch (Exception e) {

            }
            globalIndexSearcher = null;
            globalIndexDbDirectory = null;
        }
    }

    @Override
    public void importIndex(SessionController sessionController,
                            String indexName,
                            boolean secondIndex) throws RemoteException, Exception {
        // Mirrors exportIndex with the same folder choice; nothing happens unless export is on.
        if (RoiIndexSyncBean.indexExported) {
            indexName = indexName == null ? defaultIndexName : indexName;
            String indexDir = null;
            try {
                indexDir = getIndexDir(RoiIndexSyncBean.exportedIndexPath,
                        secondIndex);
            } catch (Throwable e) {

            }
            DirectoryProxy dbDirectory = DirectoryProxy.getInstance(sessionController);
            dbDirectory.importIndex(sessionController,
                    indexName,
                    indexDir,
                    secondIndex);
        }
    }

    /**
     * Optimizes the current index. Should only opened in indexmode.
     *
     * @param sessionController Session controller for accessing the meta database.
     * @param indexName         The name of the index.
     * @return True if optimization was successful false otherwise.
     * @throws Exception - If there any problem while accessing the objects.
     */
    @Override
    public boolean optimize(SessionController sessionController,
                            String indexName) throws Exception {
        // Logged only when debug logging is enabled.
        if (systemStatistic.create.logDebug()) {
            systemStatistic.create.debug("optimize Index",
                    null,
                    null);
        }
        indexName = indexName == null ? defaultIndexName : indexName;

        boolean optimizeOk = false;

        try {
            // Opens a directory of its own instead of using the field, so it does not depend on
            // openForIndexing; any failure is logged and reported as false.
            DirectoryProxy directory = getIndexDirectoryForIndexing(sessionController,
                    indexName,
                    RoiIndexSyncBean.useSecondIndexForIndexing);
            directory.optimize(sessionController);
            optimizeOk = true;
        } catch (Exception e) {
            systemStatistic.create.error("Error in index optimizing",
                    null,
                    e);
        }
        return optimizeOk;
    }

    /**
     * Cleans some data which are already processed.
     */
    @Override
    public void cleanUp() {
        // Clears the static set shared by all instances, so ids held back for open files are no
        // longer skipped in the next index-mode pass.
        rememberNotIndexSet.clear();
    }

    @Override
    public void openForSearch(SessionController sessionController) throws Exception {
        // Searches the copy that is not being written, e.g. while indexing goes to "_indexing" the
        // search opens the main exported folder.
        searcher = openSearch(sessionController,
                defaultIndexName,
                !RoiIndexSyncBean.useSecondIndexForIndexing);
    }

    // Opens the shared global searcher if needed; the returned instance searcher is always null
    private IndexSearcherProxy openSearch(SessionController sessionController,
                                          String indexName,
                                          boolean secondIndex) throws Exception {
        // Only the first caller after a close opens anything; later calls find globalIndexSearcher
        // set and return at once, so their indexName and secondIndex arguments take effect only
        // after closeGlobalIndexSearch.
        synchronized (openSearchSync) {
            if (globalIndexSearcher == null) {
                IndexSearcherProxy searcher = null;
                boolean fsIndex = false;
                if (RoiIndexSyncBean.indexExported) {

                    String indexDir = null;
                    try {
                        indexDir = getIndexDir(RoiIndexSyncBean.exportedIndexPath,
                                secondIndex);
                    } catch (Throwable e) {
                    }
                    if (indexDir != null) {
                        try {
                            File f = new File(indexDir);
                            if (f.exists()) {
                                DirectoryProxy directory = DirectoryProxy.getInstance(sessionController);
                                directory.openIndexFsDirectory(sessionController,
                                        indexDir,
                                        false);
                                try {
                                    // If the searcher fails to open, its directory is closed
                                    // before the rethrow; the outer catch logs the error and the
                                    // database branch below is used.
                                    globalIndexSearcher = directory.openIndexSearcher(sessionController);
                                    fsIndex = true;
                                    // The directory is stored only together with a searcher that
                                    // opened successfully.
                                    globalIndexDbDirectory = directory;
                                    if (systemStatistic.create.logDebug()) {
                                        systemStatistic.create.debug("openSearch: used FS-Index: " + indexDir,
                                                null,
                                                null);
                                    }
                                } catch (Exception e) {
                                    directory.close();
                                    throw e;
                                }
                            }
                        } catch (Exception e) {
                            systemStatistic.create.error("Error opening searcher",
                                    null,
                                    e);
                        }
                    }
                }
                // Errors while opening the database index are not caught here; they reach the
                // caller, and globalIndexSearcher stays null.
                if (!fsIndex) {
                    DirectoryProxy dbDirectory = DirectoryProxy.getInstance(sessionController);
                    dbDirectory.openIndexDbDirectory(sessionController,
                            indexName,
                            false,
                            true);
                    searcher = dbDirectory.openIndexSearcher(sessionController);
                    globalIndexSearcher = searcher;
                    globalIndexDbDirectory = dbDirectory;
                    if (systemStatistic.create.logDebug()) {
                        systemStatistic.create.debug("openSearch: used DB-Index: ",
                                null,
                                null);
                    }
                }
            }
            return null;
        }
    }

    @Override
    public List<String> getTerms(SessionController sessionController,
                                 String field,
                                 String query,
                                 int maxAmount) throws Exception {
        // Requires openForSearch first; the instance searcher takes precedence over the global
        // one.
        if (globalIndexSearcher == null && searcher == null) {
            throw new Exception("Searcher is not open, call openForSearch first");
        }
        IndexSearcherProxy mySearcher = searcher != null ? searcher : globalIndexSearcher;

        return mySearcher.getTerms(sessionController,
                field,
                query,
                maxAmount);
    }

    /**
     * attempts to search the index.
     *
     * @param sessionController Session controller for accessing the meta database.
     * @param query             The search query to search for.
     * @return All hits from the query.
     * @throws Exception - If there any problem while searching the index.
     */
    @Override
    public List<LuceneResultBean> search(SessionController sessionController,
                                         String query,
                                         int maxSearchResult) throws Exception {
        // Duplicate ids are dropped, keeping the first hit of each id.
        List<LuceneResultBean> result = new ArrayList<LuceneResultBean>();

        if (globalIndexSearcher == null && searcher == null) {
            throw new Exception("Searcher is not open, call openForSearch first");
        }

        IndexSearcherProxy mySearcher = searcher != null ? searcher : globalIndexSearcher;


        // NFKC folds compatibility forms before searching, e.g. full-width "ＡＢＣ" becomes "ABC" and
        // the ligature "ﬁ" becomes "fi".
        query = normalize(query);

        // Index hits and realtime results are merged before ids are read, so objects posted
        // through RealtimeIndex can appear in the result.
        HitsProxy hits = RealtimeIndex.merge(searchInternal(query,
                mySearcher,
                sessionController),
                mySearcher,
                query, sessionController);


        if (hits != null) {

            long len = hits.length();
            // The raw hit count, e.g. five hits of which two share an id give hitCount 5 but four
            // result beans.
            hitCount = len;

            Set<String> alreadyKey = new HashSet<String>();
            {

                LuceneProperties lp = new LuceneProperties(sessionController);
                int metaDbMax = lp.getTextIndexMaxHits();
                if (metaDbMax < 0) {
                    metaDbMax = Integer.MAX_VALUE;
                }
                maxSearchResult = Integer.MAX_VALUE;
            }

            // With maxSearchResult set to Integer.MAX_VALUE just above, every merged hit is read.
            for (int i = 0; i < len && i < maxSearchResult; i++) {
                String key = null;
                String sortField = null;
                DocumentProxy d = null;
                d = hits.doc(mySearcher,
                        i);

                key = d.get("id");
                sortField = d.get("lucenelongsortfield");

                // A hit without a sort field gets its position as text, e.g. the third hit gets
                // "2".
                if (sortField == null) {
                    sortField = "" + i;
                }

                if (key != null) {
                    if (!alreadyKey.contains(key)) {
                        alreadyKey.add(key);
                        LuceneResultBean lrb = new LuceneResultBean(key,
                                sortField);
                        result.add(lrb);
                    }
                } else {
                    // Hits without an id are not returned; they are only logged at debug level,
                    // and errors while logging them are ignored.
                    try {
                        if (systemStatistic.create.logDebug()) {
                            systemStatistic.create.debug("ERROR Document : " +
                                            hits.id(i),
                                    null,
                                    null);
                            String content = d.get("content");
                            systemStatistic.create.debug("Key is null content = \n" + content,
                                    null,
                                    null);
                        }
                    } catch (Exception nfe) {
                    }
                }
            }

            // Ordered by LuceneResultBean's own comparison, not by hit rank.
            Collections.sort(result);
        }

        return result;
    }

    @Override
    public long getHitCount() {
        return hitCount;
    }

    /**
     * Thin wrapper that runs the query string on the given searcher.
     */
    private HitsProxy searchInternal(String queryString,
                                     IndexSearcherProxy searcher,
                                     SessionController sessionController) throws Exception {

        return searcher.search(sessionController,
                queryString);
    }

    /**
     * Delegates to LuceneUtils.expandLeadingWildcards.
     */
    @Override
    public String changeQueryString(SessionController sessionController,
                                    String queryString) {
        return LuceneUtils.expandLeadingWildcards(queryString,
                sessionController);
    }

    /**
     * Gets the content from the given id.
     *
     * @param sessionController Session controller for accessing the meta database.
     * @param id                The id of the file, should be the FILE Id.
     * @return The content as file.
     */
    @Override
    public final File getContent(SessionController sessionController,
                                 GlobalObjectClientBean clientBean,
                                 Long id,
                                 String contentFormat,
                                 Hashtable<String, String> addParameters) throws Exception {

        // Logged only when debug logging is enabled.
        if (systemStatistic.create.logDebug()) {
            systemStatistic.create.debug("getContent: step 1",
                    id + "",
                    null);
        }

        // The default limit 20971520 is 20 × 1024 × 1024 bytes; a setting that is not a number
        // makes parseLong throw to the caller.
        Long maxDocSize =
                Long.parseLong(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                        "MAIN_MODULE_MANAGEMENT/textindexservice/control/MaxDocumentSizeForContentExtraction",
                        "20971520"));

        // Only ContentInterface beans report a size; any other bean counts as 0 and passes the
        // size check.
        long contentSize = 0;
        if (clientBean instanceof ContentInterface) {
            contentSize = ((ContentInterface)clientBean).getContentSize();
        }


        boolean ignoreDoc = false;

        // A limit of zero or below switches the check off and only a warning is logged.
        if (maxDocSize <= 0) {
            if (systemStatistic.create.logWarn()) {
                systemStatistic.create.warn("getContent: size limit for content extraction is disabled",
                        "Be careful, this could lead to out of memory problems",
                        id + "",
                        null);
            }
        } else {
            // e.g. a 25,000,000-byte document against the default limit is ignored and getContent
            // returns null without any extraction.
            if (contentSize > maxDocSize) {
                ignoreDoc = true;
            }

            if (systemStatistic.create.logInfo()) {
                systemStatistic.create.info("getContent: size limit check, ignore: " + ignoreDoc,
                        "contentSize of document: " +
                                contentSize +
                                ", limit: " +
                                maxDocSize,
                        id + "",
                        null);
            }
        }

        if (ignoreDoc) {
            return null;
        }

        // Carries the "Stop" flag of the override converter from step 1 back to this method.
        Map<String, Object> out = new HashMap<>();
        File tmpFile = getContentStep1(sessionController,
                clientBean,
                id,
                contentFormat,
                addParameters,
                out);

        long size = 0;

        if (tmpFile != null && tmpFile.exists()) {
            size = tmpFile.length();
        }

        // Step 2 runs when step 1 gave no file or an empty one, unless the override asked to stop,
        // e.g. an override with Stop=true that produced nothing leaves the result null or empty.
        if (tmpFile == null || size == 0) {
            Boolean stop = (Boolean)out.get("Stop");
            if (stop != null && stop) {
                if (systemStatistic.create.logDebug()) {
                    systemStatistic.create.debug("getContent: do not call step 2, cause stop = true",
                            id + "",
                            null);
                }
            } else {
                if (systemStatistic.create.logDebug()) {
                    systemStatistic.create.debug("getContent: step 2",
                            id + "",
                            null);
                }
                tmpFile = getContentStep2(sessionController,
                        clientBean,
                        id,
                        contentFormat,
                        addParameters);
            }
        }

        return tmpFile;
    }

    /**
     * Tries a converter configured for this extension and target format; it returns null when none
     * is configured, when the object is not content-bearing or has no extension, or when
     * conversion produced no file, and getContent then falls back to getContentStep2.
     */
    public File getContentStep1(SessionController sessionController,
                                GlobalObjectClientBean clientBean,
                                Long id,
                                String contentFormat,
                                Hashtable<String, String> addParameters,
                                Map<String, Object> out) throws Exception {
        File fOut = null;
        try {

            DocumentServiceWSUtils dService =
                new DocumentServiceWSUtils(systemStatistic);

            // Timeout read from the indexer settings, default 900000 ms, i.e. 15 minutes, cast to
            // int for the service.
            long getTextTimeout = Long.parseLong(IndexHelper.getIndexHandler(systemStatistic)
                .getIndexSettings(sessionController,
                    "GetDocumentTextTimeoutInMS",
                    "900000"));

            dService.setTimeout((int)getTextTimeout);

            String baseKey = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/";

            if (clientBean instanceof ContentInterface) {
                // The object is loaded again by id, and that copy is used for the stream and
                // extension instead of clientBean.
                GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
                String extension = gocb.getNameExtension();

                if (extension != null) {
                    ContentInterface contentInterface = (ContentInterface)gocb;

                    // e.g. extension "pdf" and format "txt" give "override/convertPDF2TXT" below
                    // the services key.
                    String converter =
                            "override/convert" + extension.toUpperCase() + "2" + contentFormat.toUpperCase();
                    String convClass =
                            MetaDbSuperCache.getSimplePropertyValue(sessionController,
                                    baseKey + converter + "/class",
                                    null);
                    // Without a configured class this step returns null and getContent goes on to
                    // step 2.
                    if (convClass != null) {
                        boolean stop =
                            Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                                        baseKey + converter + "/Stop",
                                        "false"));
                        // Stored before converting, so the stop decision holds even if the
                        // conversion below fails.
                        out.put("Stop",
                                stop);

                        InputStream is = contentInterface.getContentStream();
                        long contentSize = contentInterface.getContentSize();

                        if (systemStatistic.create.logDebug()) {
                            systemStatistic.create.debug("getContent: contentSize: " +
                                            contentSize +
                                            ", id: " +
                                            contentInterface.getId(),
                                    null,
                                    null);
                        }

                        is = checkContent(contentInterface,
                                contentSize,
                                is);

                        try {
                            if (is != null && contentSize > 0) {
                                // The output file for the document service path; created only when
                                // there is a stream with a positive size.
                                fOut = TempFile.createTempFile(2000000L);

                                if (systemStatistic.create.logDebug()) {
                                    systemStatistic.create.debug("getContent: " +
                                                    "override/convert" +
                                                    gocb.getNameExtension().toUpperCase() +
                                                    "2" +
                                                    contentFormat.toUpperCase() +
                                                    ", size: " +
                                                    contentSize,
                                            null,
                                            gocb.getId() + "", null);
                                }

                                Object convertImpl = null;
                                try {
                                    // Instantiated through reflection with its no-argument
                                    // constructor; a failure is logged and rethrown into the
                                    // Throwable handler below.
                                    convertImpl = Class.forName(convClass).newInstance();
                                } catch (Exception e) {
                                    systemStatistic.create.error("Class not found for object converter: " + convClass,
                                            gocb.getID(),
                                            e);
                                    throw e;
                                }

                                // A BaseObjectConverter produces the file itself; any other class
                                // only marks the override, and the conversion is done by the
                                // document service under the override name.
                                if (convertImpl instanceof BaseObjectConverter) {
                                    Map<String, String> parameters = new Hashtable<>();

                                    String[] parameterNames =
                                        MetaDbSuperCache.getSimplePropertyValues(sessionController,
                                            baseKey + converter + "/ParameterNames");

                                    String[] parameterValues =
                                        MetaDbSuperCache.getSimplePropertyValues(sessionController,
                                            baseKey + converter + "/ParameterValues");

                                    // Names and values are paired by position, e.g. names [a, b]
                                    // and values [1, 2] give {a=1, b=2}; arrays of different
                                    // length abort with an exception.
                                    if (parameterNames != null) {
                                        if (parameterNames.length != parameterValues.length) {
                                            throw new Exception("Parameter mismatch in " + baseKey + converter);
                                        }
                                        for (int j = 0; j < parameterNames.length; j++) {
                                            parameters.put(parameterNames[j],
                                                    parameterValues[j]);
                                        }
                                    }

                                    if (systemStatistic.create.logDebug()) {

                                        String paramsS = "{ ";
                                        String colon = ",";

                                        for (Map.Entry<String, String> entry : parameters.entrySet()) {
                                            paramsS += colon + entry.getKey() + ":" + entry.getValue();
                                            colon = ", ";
                                        }
                                        paramsS += " }";

                                        systemStatistic.create.debug("calling object converter: " +
                                                        convertImpl.getClass().getName() +
                                                        ", parameters=" +
                                                        paramsS,
                                                gocb.getID(),
                                                null);
                                    }

                                    BaseObjectConverter baseConv = (BaseObjectConverter)convertImpl;
                                    baseConv.setDocumentServiceStatisticHolder(systemStatistic);
                                    // The converter's file is returned directly, without the
                                    // existence check made for the document service path.
                                    return baseConv.callObjectService(systemStatistic, sessionController,
                                            gocb,
                                            (Hashtable)parameters);
                                } else {
                                    dService.convertFile(sessionController.getMetaDbInstance(),
                                            dService.getDefaultServer(),
                                            "override/convert" +
                                                    gocb.getNameExtension().toUpperCase() +
                                                    "2" +
                                                    contentFormat.toUpperCase(),
                                            is,
                                            contentSize,
                                            fOut,
                                            addParameters);
                                }
                            }
                        } catch (Throwable e) {
                            // wait before continuing
                            RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
                            // Any failure, Errors included, is followed by a wait of twice the
                            // adapter reconnect timeout before processing continues.
                            WaitThread wt = new WaitThread(rpmd.getAdapterReconnectTimeOut() * 2);
                            wt.doWait();
                        }

                        // Restores the session in case the conversion or the wait outlasted it.
                        sessionController.reconnectIfNeeded();

                        // Only a missing file becomes null; an existing empty file is returned and
                        // getContent then treats it as empty.
                        if (fOut == null || !fOut.exists()) {
                            systemStatistic.create.warn(contentInterface.getName() +
                                            " could not be " +
                                            "indexed, text could not be extracted",
                                    null,
                                    null);
                            fOut = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors outside the conversion are logged as warnings and yield null, which lets step
            // 2 run.
            systemStatistic.create.warn("Error getting text content (override)",
                    null,
                    e);
            fOut = null;
        }

        return fOut;
    }

    /**
     * Probes the first byte: if one byte can be read, the stream is reopened so conversion starts
     * at the beginning, because the probe consumed that byte. If nothing can be read the stream is
     * closed, a defect is logged and null is returned. A size of zero or less returns the stream
     * untouched, and an exception is logged and returns the stream as it is.
     */
    private InputStream checkContent(ContentInterface contentInterface,
                                     long contentSize,
                                     InputStream is) {
        if (contentSize > 0) {
            try {
                byte[] buffer = new byte[1];
                int read = is.read(buffer);
                if (read == 1) {
                    is.close();
                    is = contentInterface.getContentStream();
                } else {
                    is.close();
                    is = null;
                    systemStatistic.create.error("DEFECT FILEOBJECT: " +
                                    contentInterface.getId() +
                                    ", " +
                                    contentInterface.getName(),
                            contentInterface.getId() + "",
                            null);
                }

            } catch (Exception e) {
                systemStatistic.create.error("Error getting text content",
                        null,
                        e);
            }

        }

        return is;
    }

    /**
     * Converts through the document service using the extension of the object's format object, and
     * only for formats flagged as indexed; it returns null for other objects or when no output
     * file exists afterwards.
     */
    public File getContentStep2(SessionController sessionController,
                                GlobalObjectClientBean clientBean,
                                Long id,
                                String contentFormat,
                                Hashtable<String, String> addParameters) throws Exception {
        File outFile = null;

        // Same timeout setting and default of 900000 ms as in step 1.
        long getTextTimeout = Long.parseLong(IndexHelper.getIndexHandler(systemStatistic)
                .getIndexSettings(sessionController,
                    "GetDocumentTextTimeoutInMS",
                    "900000"));

        try {

            GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
            if (gocb instanceof ContentInterface) {
                ContentInterface contentInterface = (ContentInterface)gocb;
                FormatObjectClientBean focb = contentInterface.getFormat();
                if (focb != null && focb.getIsIndexed()) {

                    File fOut = null;

                    InputStream is = contentInterface.getContentStream();
                    long contentSize = contentInterface.getContentSize();

                    if (systemStatistic.create.logDebug()) {
                        systemStatistic.create.debug("getContent: contentSize: " +
                                        contentSize +
                                        ", id: " +
                                        contentInterface.getId(),
                                null,
                                null);
                    }

                    is = checkContent(contentInterface,
                            contentSize,
                            is);

                    if (systemStatistic.create.logDebug()) {
                        systemStatistic.create.debug("Converting: " +
                                        contentInterface.getName(),
                                null,
                                contentInterface.getId() + "",
                                null);
                    }

                    fOut = TempFile.createTempFile(2000000L);

                    // The result points to the output file before conversion; only a missing file
                    // afterwards resets it to null.
                    outFile = fOut;

                    try {
                        // The conversion name comes from the format's extension, e.g. "doc" to
                        // "txt" gives "convertDOC2TXT".
                        if (is != null && contentSize > 0) {
                            DocumentServiceWSUtils dService =
                                new DocumentServiceWSUtils(systemStatistic);
                            dService.setTimeout((int)getTextTimeout);

                            if (systemStatistic.create.logDebug()) {
                                systemStatistic.create.debug("getContent: " +
                                            "convert" +
                                            focb.getExtension().toUpperCase() +
                                            "2" +
                                            contentFormat.toUpperCase() +
                                            ", size: " +
                                            contentSize,
                                        null,
                                        focb.getId() + "",
                                        null);
                            }

                            dService.convertFile(sessionController.getMetaDbInstance(),
                                    dService.getDefaultServer(),
                                    "convert" +
                                            focb.getExtension().toUpperCase() +
                                            "2" +
                                            contentFormat.toUpperCase(),
                                    is,
                                    contentSize,
                                    fOut,
                                    addParameters);
                        }
                    } catch (Throwable e) {
                        // wait before continuing
                        RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
                        // As in step 1, any failure leads to a wait of twice the adapter reconnect
                        // timeout.
                        WaitThread wt = new WaitThread(rpmd.getAdapterReconnectTimeOut() * 2);
                        wt.doWait();
                    }

                    sessionController.reconnectIfNeeded();

                    if (!fOut.exists()) {
                        systemStatistic.create.warn(contentInterface.getName() +
                                        " could not be " +
                                        "indexed, text could not be extracted",
                                null,
                                null);
                        outFile = null;
                    }
                }
            }
        } catch (Exception e) {
            systemStatistic.create.error("Error getting text content",
                    null,
                    e);

            // After logging, the exception goes to ExceptionUtils.handleException; if that
            // returns, the result is null or the output file assigned before the failure.
            ExceptionUtils.handleException(e);
        }

        return outFile;
    }

    /**
     * Delegates to the highlighting proxy of the current session.
     */
    public String buildHighlighting(SessionController sessionController,
                                    String text,
                                    String query,
                                    boolean textAbstract) throws Exception {
        HighlightingProxy proxy = HighlightingProxy.getInstance(sessionController);
        return proxy.buildHighlighting(sessionController,
                text,
                query,
                textAbstract);
    }

    /**
     * Reflects the last deleteOrGetIndexFromList or doIndexing call on this instance.
     */
    public boolean hasMoreDocuments() {
        return hasMoreDocuments;
    }

    /**
     * False whenever no reader is open, e.g. before openForIndexing, after prepareWrite closed the
     * reader, or for a directory without an index.
     */
    public boolean supportsIndexReaderDelete() {
        if (indexReader != null) {
            return indexReader.supportsDeleteDocuments();
        }
        return false;
    }

    /**
     * Reloads the export settings first, then flushes both the main and the "_indexing" folder.
     */
    public void flushExportedIndexes(SessionController sessionController) throws Exception {
        loadIndexExportSettings(sessionController);
        if (RoiIndexSyncBean.indexExported) {
            String indexDir1 = getIndexDir(RoiIndexSyncBean.exportedIndexPath,
                    false);
            String indexDir2 = getIndexDir(RoiIndexSyncBean.exportedIndexPath,
                    true);
            DirectoryProxy dbDirectory = DirectoryProxy.getInstance(sessionController);
            dbDirectory.flushFsIndex(sessionController,
                    indexDir1);
            dbDirectory.flushFsIndex(sessionController,
                    indexDir2);
        }
    }

    /**
     * Reloads the export settings, unlocks the default index in its main location (the main folder
     * when exported, else the database) and closes that directory, then clears file-system locks
     * below the exported base path.
     */
    @Override
    public void unlockAll(SessionController sessionController) throws Exception {
        loadIndexExportSettings(sessionController);
        DirectoryProxy directory = getIndexDirectoryForIndexing(sessionController,
                defaultIndexName,
                false);
        directory.unlock(sessionController,
                defaultIndexName);
        directory.close();

        if (RoiIndexSyncBean.indexExported) {
            directory = DirectoryProxy.getInstance(sessionController);
            directory.unlockFs(sessionController,
                    RoiIndexSyncBean.exportedIndexPath);
        }
    }

    /**
     * Debug logging goes to IndexStatistic, not to systemStatistic; the work itself is done by
     * RealtimeIndex.
     */
    @Override
    public void preIndex(String topic,
                         Object idObj,
                         Object classNameObj) throws Exception {
        if (IndexStatistic.getInstance().logDebug()) {
            IndexStatistic.getInstance().debug("Realtime indexing",
                    idObj + "",
                    null);
        }


        RealtimeIndex.preIndex(topic,
                idObj,
                classNameObj);
    }

    /**
     * Delegates to RealtimeIndex.
     */
    @Override
    public void initPostIndex() {
        RealtimeIndex.initPostIndex();
    }

    /**
     * Delegates to RealtimeIndex.
     */
    @Override
    public void flushPostIndex() {
        RealtimeIndex.flushPostIndex();
    }

    /**
     * A new XMLIndexer is created for every document; it writes through indexWriter, which is null
     * until prepareWrite.
     */
    @Override
    public void indexNewDocument(SessionController sessionController,
                                 GlobalObjectClientBean clientBean,
                                 int pass) throws Exception {
        XMLIndexer xmlIndexer = new XMLIndexer();
        xmlIndexer.indexNewDocument(sessionController,
                clientBean,
                indexWriter,
                pass);
    }

    /**
     * This handler is the built-in index engine, not an external one.
     */
    @Override
    public boolean isExternalEngine() {
        return false;
    }

    @Override
    public String getIndexSettings(SessionController sessionController,
                                   String key,
                                   String def) {
        // Keys are relative to the indexer settings, e.g. "GetDocumentTextTimeoutInMS" is read
        // from ".../syncdata/indexer/GetDocumentTextTimeoutInMS".
        return MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/" + key,
                def);
    }

    @Override
    public String[] getIndexSettingsArray(SessionController sessionController,
                                          String key) {
        // Same prefix as getIndexSettings, but returns every value of the property.
        return MetaDbSuperCache.getSimplePropertyValues(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/" + key);
    }

    /**
     * Pairs with convertText, which throws, since this engine does no text conversion itself.
     */
    @Override
    public boolean supportsTextConversion() {
        return false;
    }

    @Override
    public String convertText(InputStream input,
                              String name,
                              long size,
                              String mimeType) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Pairs with advancedSearch, which throws.
     */
    @Override
    public boolean supportsAdvancedSearch() {
        return false;
    }

    @Override
    public AdvancedSearchResult advancedSearch(AdvancedSearchQuery query) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * No queue update is needed for this engine.
     */
    @Override
    public void directQueueUpdate(Long id) throws Exception {
        // do nothing
    }

    /**
     * Field-level updates are not supported by this engine.
     */
    @Override
    public void update(String uuid,
                       Map<String, Object> raw,
                       Map<String, Object> set,
                       Map<String, Object> add,
                       Map<String, Object> remove,
                       Map<String, Number> inc) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes are not committed separately here; nothing happens.
     */
    @Override
    public void commit() throws Exception {
        // do nothing
    }

    /**
     * This engine exposes no raw handle.
     */
    @Override
    public Object getHandle(SessionController sessionController) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Maps each internal index field name to its type name; a new map is built on every call, so
     * callers may change it.
     */
    @Override
    public Map<String, String> getInternalFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("id", "LONG");
        fields.put("classname", "STRING");
        fields.put("classnames", "STRING_ARRAY");
        fields.put("contenthash", "STRING_ARRAY");
        fields.put("basename", "STRING");
        fields.put("nameextension", "STRING");
        fields.put("ishistoryobject", "BOOLEAN");
        fields.put("allmetadatafields", "STRING_ARRAY");
        fields.put("addressdepartment", "STRING");
        fields.put("addressorganisation", "STRING");
        fields.put("mailaddresses", "STRING_ARRAY");
        fields.put("fullnumbers", "STRING_ARRAY");
        fields.put("ismailbody", "BOOLEAN");
        fields.put("ismailattachment", "BOOLEAN");
        fields.put("link", "STRING");
        fields.put("linksubject", "STRING");
        fields.put("displayname", "STRING");
        fields.put("activity", "STRING");
        fields.put("definition", "STRING");
        fields.put("initiator", "LONG");
        fields.put("inpath", "LONG_ARRAY");
        fields.put("infolder", "LONG_ARRAY");
        fields.put("lucenelongsortfield", "LONG");
        fields.put("instanceof", "STRING_ARRAY");
        fields.put("ancestors", "STRING_ARRAY");
        fields.put("leftwardrelations", "STRING_ARRAY");
        fields.put("allfields", "STRING_ARRAY");
        fields.put("content", "TEXT");
        fields.put("contentonly", "TEXT");
        return fields;
    }

    @Override
    public String normalize(String str) {
        // Uses NFKC, the same form search applies to query strings.
        return Normalizer.normalize(str, Normalizer.Form.NFKC);
    }

    @Override
    public String escape(String str) {
        // Removes the characters + - & | ! ( ) { } [ ] ^ and backslash instead of escaping them,
        // e.g. "a+b(c)" becomes "abc"; other characters, such as * ? : " ~, are kept.
        return str.replaceAll("[+\\-&|!(){}\\[\\]\\^\\\\]", "");
    }

    @Override
    public boolean shouldIndex(boolean pre, String topicName) {
        // Before indexing, only the create, update and delete object topics are accepted; any
        // topic is accepted otherwise.
        if (pre) {
            return "createObjectListener".equals(topicName) || "updateObjectListener".equals(topicName) || "deleteObjectListener".equals(topicName);
        }
        return true;
    }
}
