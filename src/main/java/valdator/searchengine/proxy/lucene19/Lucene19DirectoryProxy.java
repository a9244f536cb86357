/*
 * Wraps a Lucene 1.9 Directory that is opened either over a filesystem path or over a
 * database-backed store, and hands that directory to new reader, writer and searcher proxies. The
 * instance holds one directory and one database lock: a caller opens a directory first, later
 * calls use it, and close() releases the lock and closes the directory. The class also mirrors
 * index files between the database store and filesystem directories in three ways: database to
 * filesystem, filesystem to filesystem, and filesystem to database. Each mirror compares length
 * and modification time, with both times run through cutTime, and copies changed files with
 * doStream. Each writes an "ExportIndexLock" marker into the target before copying, and that
 * marker is deleted with the other leftover files when a run completes, so finding it at the start
 * of a run means an earlier run stopped part way.
 */
package valdator.searchengine.proxy.lucene19;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.org.apache.lucene19.analysis.Analyzer;
import valdator.org.apache.lucene19.index.IndexReader;
import valdator.org.apache.lucene19.index.IndexWriter;
import valdator.org.apache.lucene19.store.Directory;
import valdator.org.apache.lucene19.store.FSDirectory;
import valdator.org.apache.lucene19.store.IndexInput;
import valdator.org.apache.lucene19.store.IndexOutput;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.common.LuceneIndexDocumentTableBean;
import valdator.searchengine.lucene19.ValdatorAnalyzer;
import valdator.searchengine.lucene19.CustomIndexFSDirectory;
import valdator.searchengine.lucene19.IndexDBDirectory;
import valdator.searchengine.lucene19.IndexDBLock;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.IndexReaderProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;
import valdator.searchengine.proxy.IndexWriterProxy;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lucene 1.9 implementation of DirectoryProxy; every file operation goes through the single
 * directory field or through directories built inside the sync methods.
 */
public class Lucene19DirectoryProxy extends DirectoryProxy {

    /**
     * Set by openIndexFsDirectory or openIndexDbDirectory and null until then, so list, fileExists
     * and deleteFile, which dereference it directly, need one of those calls to have run first.
     */
    private Directory directory;
    /**
     * Set only by lock(); close() releases it when it is present.
     */
    private IndexDBLock dbLock;

    /**
     * Releases the lock taken by lock() and closes the directory.
     */
    @Override
    public void close() throws Exception {
        // The lock is released before the directory is closed, and each step is null-guarded, so
        // close() also works when lock() or an open method was never called.
        if (dbLock != null) {
            dbLock.releaseLock();
        }
        if (directory != null) {
            directory.close();
        }
    }

    public Directory getDirectory() {
        return directory;
    }

    @Override
    public void openIndexFsDirectory(SessionController sessionController, String indexActiveDirectory, boolean create) throws Exception {
        // The create flag is passed straight to CustomIndexFSDirectory together with the path.
        directory = new CustomIndexFSDirectory(indexActiveDirectory, create);
    }

    @Override
    public void openIndexDbDirectory(SessionController sessionController, String indexName, boolean create, boolean initReadOnly) throws Exception {
        // Unlike the sync methods below, which build their own database directories with the
        // four-argument constructor, this keeps the initReadOnly flag.
        directory =
                new IndexDBDirectory(sessionController, indexName, create, initReadOnly);
    }

    @Override
    public void lock(SessionController sessionController, String indexName, String uuidDebug) throws Exception {
        // The lock is keyed by index name; uuidDebug is only passed through. It stays held until
        // close().
        dbLock = new IndexDBLock(sessionController, indexName, uuidDebug);
        dbLock.obtainLock();
    }

    @Override
    public void optimize(SessionController sessionController) throws Exception {
        Analyzer analyzer = ValdatorAnalyzer.getAnalyzer(sessionController);
        // The false create flag makes the writer open the existing index in the current directory
        // rather than start a new one, and the writer is closed as soon as the optimize finishes.
        IndexWriter indexWriter = new IndexWriter(directory, analyzer, false);
        indexWriter.optimize();
        indexWriter.close();
    }

    @Override
    public boolean isLocked(SessionController sessionController, String indexName) throws Exception {
        // indexName is not used; the check runs against Lucene's lock on whichever directory is
        // currently open.
        return IndexReader.isLocked(directory);
    }

    @Override
    public void unlock(SessionController sessionController, String indexName) throws Exception {
        // Forcibly removes Lucene's write lock on the open directory; indexName is ignored, as it
        // is in isLocked.
        IndexReader.unlock(directory);
    }

    @Override
    public void unlockFs(SessionController sessionController, String indexName) throws Exception {
        // indexName is used as a filesystem path here, and the locks are cleared on a fresh
        // directory object rather than on the held one.
        CustomIndexFSDirectory fsDir = new CustomIndexFSDirectory(indexName, false);
        fsDir.clearAllLocks();
    }

    @Override
    public IndexReaderProxy openIndexReader() throws Exception {
        // Each call creates a new proxy opened against this object, so a directory must already be
        // open.
        Lucene19IndexReaderProxy irp = new Lucene19IndexReaderProxy();
        irp.open(this);
        return irp;
    }

    @Override
    public IndexWriterProxy openIndexWriter(SessionController sessionController, boolean createNewIndex) throws Exception {
        Lucene19IndexWriterProxy iwp = new Lucene19IndexWriterProxy();
        iwp.open(sessionController, this, createNewIndex);
        return iwp;
    }

    @Override
    public IndexSearcherProxy openIndexSearcher(SessionController sessionController) throws Exception {
        Lucene19IndexSearcherProxy isp = new Lucene19IndexSearcherProxy();
        isp.open(sessionController, this);
        return isp;
    }

    @Override
    public String[] list() throws Exception {
        return directory.list();
    }

    @Override
    public boolean fileExists(String name) throws Exception {
        return directory.fileExists(name);
    }

    @Override
    public void deleteFile(String name) throws Exception {
        directory.deleteFile(name);
    }

    /**
     * Sums the stored file lengths of the database directory for indexName, whatever directory
     * this object has open. For example, files of 100 and 250 bytes give 350, and an empty or null
     * listing gives 0.
     */
    @Override
    public long getIndexSize(SessionController sessionController, String indexName) throws Exception {
        long size = 0;
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try (Connection conn = cu.getConnection()) {
            IndexDBDirectory dbDirectory = new IndexDBDirectory(sessionController, indexName, false);
            String[] names = dbDirectory.list();
            if (names != null) {
                for (String name : names) {
                    size += dbDirectory.fileLength(name);
                }
            }
        }
        return size;
    }

    /**
     * Mirrors the database store for indexName into the filesystem directory
     * indexActiveExportTmpDirectory. The file list, lengths and times come from index_document_t,
     * and the file contents come from the database directory.
     */
    @Override
    public void exportIndex(SessionController sessionController, String indexName, String indexActiveExportTmpDirectory, boolean importToSpecialDirectory) throws Exception {
        int countNew = 0;
        int countDel = 0;
        int countUpd = 0;
        int countAll = 0;
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try (Connection conn = cu.getConnection()) {
            IndexDBDirectory dbDirectory = new IndexDBDirectory(sessionController, indexName, false);
            long time = System.currentTimeMillis();
            String directoryL = indexActiveExportTmpDirectory;
            // With no target path it only logs an error, copies nothing, and still writes the
            // debug summary.
            if (directoryL != null) {
                File fT = new File(directoryL);
                if (!fT.exists()) {
                    fT.mkdirs();
                }
                // The false flag opens the folder as it is, without erasing it; the mkdirs above
                // makes sure the folder exists first.
                FSDirectory directory = FSDirectory.getDirectory(directoryL, false);
                if (IndexStatistic.getInstance().logInfo()) {
                    IndexStatistic.getInstance().info("ExportIndex: directory: " + directoryL, null, null);
                }
                // fsEntries starts as every file already in the target. Each name matched to a
                // database row is removed, so whatever is left after the loop, the marker
                // included, is deleted as stale.
                Set<String> fsEntries = new HashSet<String>();
                String[] fsItems = directory.list();
                if (fsItems != null) {
                    for (int i = 0, len = fsItems.length; i < len; i++) {
                        fsEntries.add(fsItems[i]);
                    }
                }
                // a leftover marker file means a previous export was interrupted
                if (directory.fileExists("ExportIndexLock")) {
                    // The whole target is emptied, so every database file is then copied as new.
                    IndexStatistic.getInstance().error("ExportIndex: Index corrupt, make new", null, null);
                    for (String name : fsEntries) {
                        directory.deleteFile(name);
                    }
                    fsEntries.clear();
                }
                // The marker is created before any copying. If the run stops early it stays
                // behind, and the next export detects it.
                IndexOutput fsOutTmp = directory.createOutput("ExportIndexLock");
                fsOutTmp.close();
                fsEntries.add("ExportIndexLock");
                List<LuceneIndexDocumentTableBean> dbItems = new ArrayList();
                // Rows are filtered by DIRECTORY_NAME; the stored length and lastmodified values
                // decide what gets copied, without opening the database files.
                try (PreparedStatement stmt = conn.prepareStatement("select id, name, length, lastmodified from index_document_t where DIRECTORY_NAME=?")) {
                    stmt.setString(1, indexName);
                    try (final ResultSet rSet = stmt.executeQuery()) {
                        while (rSet.next()) {
                            LuceneIndexDocumentTableBean item = new LuceneIndexDocumentTableBean();
                            item.id = rSet.getLong(1);
                            item.name = rSet.getString(2);
                            item.length = rSet.getLong(3);
                            item.lastmodified = rSet.getLong(4);
                            dbItems.add(item);
                        }
                    }
                }
                if (dbItems != null) {
                    int len = dbItems.size();
                    for (int i = 0; i < len; i++) {
                        countAll++;
                        // -1 marks an unusable length. Such a row is skipped entirely: it is not
                        // copied and its name stays in fsEntries, so any filesystem copy of that
                        // name is deleted at the end.
                        long fLen = -1;
                        try {
                            fLen = dbItems.get(i).length;
                        } catch (Exception e) {
                        }
                        if (fLen != -1) {
                            long fMod = cutTime(dbItems.get(i).lastmodified);
                            boolean doCreate = true;
                            // The default is the current time, so when the target's timestamp
                            // cannot be read it almost surely differs from fMod, and both the
                            // change test and the timestamp fix-up below fire.
                            long fsFMod = System.currentTimeMillis();
                            if (directory.fileExists(dbItems.get(i).name)) {
                                fsEntries.remove(dbItems.get(i).name);
                                // A file named "segments" is always treated as changed and
                                // recopied, whatever its length or time.
                                boolean changed = "segments".equals(dbItems.get(i).name);
                                if (!changed) {
                                    long fsFLen = -1;
                                    try {
                                        fsFLen = directory.fileLength(dbItems.get(i).name);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        fsFMod = cutTime(directory.fileModified(dbItems.get(i).name));
                                    } catch (Exception e) {
                                    }
                                    // Example: a database row of 1024 bytes at time T against a
                                    // target file of 1024 bytes at T is left alone; a target of
                                    // 1000 bytes, or one whose length cannot be read, is deleted
                                    // and copied again.
                                    changed = fsFLen == -1 || fsFLen != fLen || fsFMod != fMod;
                                }
                                if (changed) {
                                    countUpd++;
                                    // The old file is deleted before createOutput, so the new
                                    // output starts empty.
                                    directory.deleteFile(dbItems.get(i).name);
                                    IndexOutput fsOut = directory.createOutput(dbItems.get(i).name);
                                    IndexInput dbIn = dbDirectory.openInput(dbItems.get(i).name);
                                    try {
                                        doStream(dbItems.get(i).name, dbIn, fLen, fsOut);
                                    } finally {
                                        dbIn.close();
                                        fsOut.close();
                                    }
                                    // Called after each file that is actually copied; files left
                                    // unchanged skip it.
                                    sessionController.reconnectIfNeeded();
                                }
                                // A file that already exists never reaches the create branch
                                // below, whether or not it was recopied.
                                doCreate = false;
                            }
                            if (doCreate) {
                                countNew++;
                                IndexOutput fsOut = directory.createOutput(dbItems.get(i).name);
                                IndexInput dbIn = dbDirectory.openInput(dbItems.get(i).name);
                                try {
                                    doStream(dbItems.get(i).name, dbIn, fLen, fsOut);
                                } finally {
                                    dbIn.close();
                                    fsOut.close();
                                }
                                sessionController.reconnectIfNeeded();
                                // The fresh copy's time is read back so the fix-up below only
                                // touches it when it differs from the database time.
                                try {
                                    fsFMod = cutTime(directory.fileModified(dbItems.get(i).name));
                                } catch (Exception e) {
                                }
                            }
                            // Stamping the file with the database time lets the next export find
                            // equal times and skip the file.
                            File fsFile = new File(directoryL + "/" + dbItems.get(i).name);
                            if (fsFile != null && fsFMod != fMod) {
                                fsFile.setLastModified(fMod);
                            }
                        }
                    }
                }
                // Removes the files that had no database row, and the marker, which completes the
                // run.
                for (String name : fsEntries) {
                    countDel++;
                    directory.deleteFile(name);
                }
                directory.close();
                dbDirectory.close();
            } else {
                IndexStatistic.getInstance().error("Could not export index, ExportIndexDirectory not set", null, null);
            }
            if (IndexStatistic.getInstance().logDebug()) {
                IndexStatistic.getInstance().debug("ExportIndex: finished in: " + (System.currentTimeMillis() - time), "count: " + countAll + "\nnew  : " + countNew + "\nupd  : " + countUpd + "\ndel  : " + countDel, null, null);
            }
        }
    }

    /**
     * Same mirroring algorithm as exportIndex, but the source is the filesystem directory
     * indexActiveDirectory. The file list, lengths and times are read from the source directory
     * itself, and both directories are closed in finally blocks.
     */
    @Override
    public void exportFsIndex(SessionController sessionController, String indexActiveDirectory, String indexActiveExportTmpDirectory) throws Exception {
        int countNew = 0;
        int countDel = 0;
        int countUpd = 0;
        int countAll = 0;
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try (Connection conn = cu.getConnection()) {
            CustomIndexFSDirectory fsSrcDirectory = null;
            try {
                fsSrcDirectory = new CustomIndexFSDirectory(indexActiveDirectory, false);

                long time = System.currentTimeMillis();
                String directoryL = indexActiveExportTmpDirectory;
                if (directoryL != null) {
                    File fT = new File(directoryL);
                    if (!fT.exists()) {
                        fT.mkdirs();
                    }
                    CustomIndexFSDirectory fsDstDirectory = null;
                    try {
                        fsDstDirectory = new CustomIndexFSDirectory(directoryL, false);
                        if (IndexStatistic.getInstance().logInfo()) {
                            IndexStatistic.getInstance().info("ExportIndex: directory: from " + indexActiveDirectory + " to " + directoryL, null, null);
                        }
                        Set<String> fsDstEntries = new HashSet<String>();
                        String[] fsItems = fsDstDirectory.list();
                        if (fsItems != null) {
                            for (int i = 0, len = fsItems.length; i < len; i++) {
                                fsDstEntries.add(fsItems[i]);
                            }
                        }
                        if (fsDstDirectory.fileExists("ExportIndexLock")) {
                            IndexStatistic.getInstance().error("ExportIndex: Index corrupt, make new", null, null);
                            for (String name : fsDstEntries) {
                                fsDstDirectory.deleteFile(name);
                            }
                            fsDstEntries.clear();
                        }
                        IndexOutput fsOutTmp = fsDstDirectory.createOutput("ExportIndexLock");
                        fsOutTmp.close();
                        fsDstEntries.add("ExportIndexLock");
                        List<String> fsSrcEntries = new ArrayList<String>();
                        fsItems = fsSrcDirectory.list();
                        if (fsItems != null) {
                            for (int i = 0, len = fsItems.length; i < len; i++) {
                                fsSrcEntries.add(fsItems[i]);
                            }
                        }
                        if (fsSrcEntries != null) {
                            int len = fsSrcEntries.size();
                            for (int i = 0; i < len; i++) {
                                countAll++;
                                long fLen = -1;
                                try {
                                    // If the source length cannot be read the file is skipped, and
                                    // its name stays in fsDstEntries, so any destination copy of
                                    // it is deleted at the end.
                                    fLen = fsSrcDirectory.fileLength(fsSrcEntries.get(i));
                                } catch (Exception e) {
                                }
                                if (fLen != -1) {
                                    // Unlike the length read above, a failure reading the source
                                    // time is not caught and ends the export.
                                    long fMod = cutTime(fsSrcDirectory.fileModified(fsSrcEntries.get(i)));
                                    boolean doCreate = true;
                                    long fsFMod = System.currentTimeMillis();
                                    if (fsDstDirectory.fileExists(fsSrcEntries.get(i))) {
                                        fsDstEntries.remove(fsSrcEntries.get(i));
                                        boolean changed = "segments".equals(fsSrcEntries.get(i));
                                        if (!changed) {
                                            long fsFLen = -1;
                                            try {
                                                fsFLen = fsDstDirectory.fileLength(fsSrcEntries.get(i));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                fsFMod = cutTime(fsDstDirectory.fileModified(fsSrcEntries.get(i)));
                                            } catch (Exception e) {
                                            }
                                            // The same rule as in exportIndex: unreadable length,
                                            // a different length, or a different cut time means
                                            // recopy.
                                            changed = fsFLen == -1 || fsFLen != fLen || fsFMod != fMod;
                                        }
                                        if (changed) {
                                            countUpd++;
                                            fsDstDirectory.deleteFile(fsSrcEntries.get(i));
                                            IndexOutput fsOut = fsDstDirectory.createOutput(fsSrcEntries.get(i));
                                            IndexInput dbIn = fsSrcDirectory.openInput(fsSrcEntries.get(i));
                                            try {
                                                doStream(fsSrcEntries.get(i), dbIn, fLen, fsOut);
                                            } finally {
                                                dbIn.close();
                                                fsOut.close();
                                            }
                                            sessionController.reconnectIfNeeded();
                                        }
                                        doCreate = false;
                                    }
                                    if (doCreate) {
                                        countNew++;
                                        IndexOutput fsOut = fsDstDirectory.createOutput(fsSrcEntries.get(i));
                                        IndexInput dbIn = fsSrcDirectory.openInput(fsSrcEntries.get(i));
                                        try {
                                            doStream(fsSrcEntries.get(i), dbIn, fLen, fsOut);
                                        } finally {
                                            dbIn.close();
                                            fsOut.close();
                                        }
                                        sessionController.reconnectIfNeeded();
                                        try {
                                            fsFMod = cutTime(fsDstDirectory.fileModified(fsSrcEntries.get(i)));
                                        } catch (Exception e) {
                                        }
                                    }
                                    File fsFile = new File(directoryL + "/" + fsSrcEntries.get(i));
                                    if (fsFile != null && fsFMod != fMod) {
                                        // Gives the destination file the source's time so the next
                                        // run sees it as unchanged.
                                        fsFile.setLastModified(fMod);
                                    }
                                }
                            }
                        }
                        // Deletes destination files absent from the source, including the marker
                        // created above.
                        for (String name : fsDstEntries) {
                            countDel++;
                            fsDstDirectory.deleteFile(name);
                        }
                    } finally {
                        if (fsDstDirectory != null) {
                            fsDstDirectory.close();
                        }
                    }
                } else {
                    IndexStatistic.getInstance().error("Could not export index, ExportIndexDirectory not set", null, null);
                }
                if (IndexStatistic.getInstance().logDebug()) {
                    IndexStatistic.getInstance().debug("ExportIndex: finished in: " + (System.currentTimeMillis() - time), "count: " + countAll + "\nnew  : " + countNew + "\nupd  : " + countUpd + "\ndel  : " + countDel, null, null);
                }
            } finally {
                if (fsSrcDirectory != null) {
                    fsSrcDirectory.close();
                }
            }
        }
    }

    /**
     * Copies bytes from the input's current position up to fLen in chunks of at most 32768 bytes.
     * For example, fLen 70000 gives reads of 32768, 32768 and 4464, and then a length of 0 ends
     * the loop. The name argument is not used.
     */
    private void doStream(String name, IndexInput in, long fLen, IndexOutput out) throws Exception {
        int amnt = 32768;
        byte[] buffer = new byte[amnt];
        while (true) {
            long fp = in.getFilePointer();
            // tmpRead is the number of bytes still to copy, capped at the buffer size below.
            long tmpRead = fLen - fp;
            if (tmpRead > amnt) {
                tmpRead = amnt;
            }
            // readBytes is called even when the count is 0; the loop exits only after that call.
            in.readBytes(buffer, 0, (int) tmpRead);
            if (tmpRead <= 0) {
                break;
            }
            out.writeBytes(buffer, (int) tmpRead);
        }
    }

    /**
     * Mirrors the filesystem directory indexActiveDirectory into the database store for indexName,
     * the reverse of exportIndex. Database presence, length and time come from a snapshot of
     * index_document_t taken before copying.
     */
    @Override
    public void importIndex(SessionController sessionController, String indexName, String indexActiveDirectory, boolean secondIndex) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        int countNew = 0;
        int countDel = 0;
        int countUpd = 0;
        int countAll = 0;
        try (Connection conn = cu.getConnection()) {
            boolean disableReplication = false;
            try {
                MetaDb metaDb = sessionController.getMetaDbInstance();
                // Reads the first value of a MetaDb property; any failure, such as a missing
                // property, leaves disableReplication false.
                disableReplication = Boolean.valueOf(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/ExportIndexDisableReplicationOnImport")[0]);
            } catch (Exception e) {
            }
            DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
            boolean replicationDisabled = false;
            try {
                if (disableReplication) {
                    // replicationDisabled records whether disabling actually took effect, and the
                    // finally block re-enables replication only in that case.
                    replicationDisabled = dbi.disableReplication(conn);
                }
                IndexDBDirectory dbDirectory = new IndexDBDirectory(sessionController, indexName, false);
                long time = System.currentTimeMillis();
                String directoryL = indexActiveDirectory;
                if (directoryL != null) {
                    File fT = new File(directoryL);
                    if (!fT.exists()) {
                        fT.mkdirs();
                    }
                    FSDirectory directory = FSDirectory.getDirectory(directoryL, false);
                    if (IndexStatistic.getInstance().logInfo()) {
                        IndexStatistic.getInstance().info("ImportIndex: directory: from " + directoryL, null, null);
                    }
                    // dbItems is keyed by file name, so if two rows share a name, the later row
                    // replaces the earlier one.
                    Map<String, LuceneIndexDocumentTableBean> dbItems = new HashMap<>();
                    Set<String> dbEntries = new HashSet<String>();
                    try (PreparedStatement stmt = conn.prepareStatement("select id, name, length, lastmodified from index_document_t where DIRECTORY_NAME=?")) {
                        stmt.setString(1, indexName);
                        try (final ResultSet rSet = stmt.executeQuery()) {
                            while (rSet.next()) {
                                LuceneIndexDocumentTableBean item = new LuceneIndexDocumentTableBean();
                                item.id = rSet.getLong(1);
                                item.name = rSet.getString(2);
                                item.length = rSet.getLong(3);
                                item.lastmodified = rSet.getLong(4);
                                dbItems.put(item.name, item);
                                dbEntries.add(item.name);
                            }
                        }
                    }
                    // Unlike the exports, a leftover marker here aborts with an exception instead
                    // of wiping the target; the finally block still restores replication.
                    if (dbDirectory.fileExists("ExportIndexLock")) {
                        throw new Exception("ImportIndex: Index in DB is corrupt, aborting (ExportIndexLock exists, but should not)");
                    }
                    // The marker is written into the database store and added to dbEntries, so it
                    // is deleted with the stale entries when the run completes.
                    IndexOutput fsOutTmp = dbDirectory.createOutput("ExportIndexLock");
                    fsOutTmp.close();
                    dbEntries.add("ExportIndexLock");
                    String[] fsItems = directory.list();
                    if (fsItems != null) {
                        for (int i = 0, len = fsItems.length; i < len; i++) {
                            countAll++;
                            long fLen = -1;
                            try {
                                fLen = directory.fileLength(fsItems[i]);
                            } catch (Exception e) {
                            }
                            if (fLen != -1) {
                                long fMod = cutTime(directory.fileModified(fsItems[i]));
                                boolean doCreate = true;
                                long fsFMod = System.currentTimeMillis();
                                // Existence is decided from the table snapshot rather than by
                                // asking the database directory.
                                if (dbItems.containsKey(fsItems[i])) {
                                    dbEntries.remove(fsItems[i]);
                                    // "segments" is always rewritten, as in the exports.
                                    boolean changed = "segments".equals(fsItems[i]);
                                    if (!changed) {
                                        long fsFLen = -1;
                                        try {
                                            fsFLen = dbItems.get(fsItems[i]).length;
                                        } catch (Exception e) {
                                        }
                                        try {
                                            fsFMod = cutTime(dbItems.get(fsItems[i]).lastmodified);
                                        } catch (Exception e) {
                                        }
                                        changed = fsFLen == -1 || fsFLen != fLen || fsFMod != fMod;
                                    }
                                    if (changed) {
                                        countUpd++;
                                        dbDirectory.deleteFile(fsItems[i]);
                                        // The map entry is dropped so the map no longer holds this
                                        // file's old length and time.
                                        dbItems.remove(fsItems[i]);
                                        IndexOutput dbOut = dbDirectory.createOutput(fsItems[i]);
                                        IndexInput fsIn = directory.openInput(fsItems[i]);
                                        try {
                                            doStream(fsItems[i], fsIn, fLen, dbOut);
                                        } finally {
                                            fsIn.close();
                                            dbOut.close();
                                        }
                                    }
                                    doCreate = false;
                                }
                                if (doCreate) {
                                    countNew++;
                                    IndexOutput dbOut = dbDirectory.createOutput(fsItems[i]);
                                    IndexInput fsIn = directory.openInput(fsItems[i]);
                                    try {
                                        doStream(fsItems[i], fsIn, fLen, dbOut);
                                    } finally {
                                        fsIn.close();
                                        dbOut.close();
                                    }
                                    try {
                                        // A new file has no entry in dbItems, so this lookup
                                        // throws and fsFMod keeps the current time, which means a
                                        // new file is always given fMod by touchFile below.
                                        fsFMod = cutTime(dbItems.get(fsItems[i]).lastmodified);
                                    } catch (Exception e) {
                                    }
                                }
                                if (fsFMod != fMod) {
                                    // touchFile sets the database file's stored time to the
                                    // filesystem time, so the next import can skip the file.
                                    dbDirectory.touchFile(fsItems[i], fMod);
                                }
                            }
                        }
                    }
                    // dbEntries now holds only database files with no filesystem counterpart, plus
                    // the marker, and each one is deleted.
                    for (String name : dbEntries) {
                        dbDirectory.deleteFile(name);
                        dbItems.remove(name);
                        countDel++;
                    }
                    dbDirectory.close();
                    directory.close();
                } else {
                    IndexStatistic.getInstance().error("Could not import index, ExportIndexDirectory not set", null, null);
                }
                if (IndexStatistic.getInstance().logDebug()) {
                    IndexStatistic.getInstance().debug("ImportIndex: finished in: " + (System.currentTimeMillis() - time), "count: " + countAll + "\nnew  : " + countNew + "\nupd  : " + countUpd + "\ndel  : " + countDel, null, null);
                }
            } finally {
                if (replicationDisabled) {
                    // Replication is re-enabled on the same connection it was disabled on.
                    dbi.enableReplication(conn);
                }
            }
        }
    }

    /**
     * Empties the filesystem directory at indexActiveDirectory by deleting each listed file; the
     * directory object is closed even if a deletion fails.
     */
    @Override
    public void flushFsIndex(SessionController sessionController, String indexActiveDirectory) throws Exception {
        CustomIndexFSDirectory fsDirectory = new CustomIndexFSDirectory(indexActiveDirectory, false);
        try {
            String[] fsItems = fsDirectory.list();
            if (fsItems != null) {
                for (int i = 0, len = fsItems.length; i < len; i++) {
                    fsDirectory.deleteFile(fsItems[i]);
                }
            }
        } finally {
            fsDirectory.close();
        }
    }
}
