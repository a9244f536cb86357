/*
 * Keeps an in-memory Lucene index of objects changed since the main index was built, so searches
 * can see fresh edits at once. Object events enter through preIndex and queue, which either index
 * at once or, inside a transaction, collect ids and index them after the commit. index writes to
 * the shared writer and marks each handled id as authoritative. merge runs the same query against
 * this index and the base hits, putting realtime documents first and dropping base hits whose ids
 * are authoritative. initPostIndex, postIndex and flushPostIndex later hand ids back to the base
 * index by deleting them here.
 */
package valdator.searchengine.realtime;

import valdator.commons.logging.Log;
import valdator.roi.common.Startup;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.searchengine.common.IndexHandler;
import valdator.searchengine.common.XMLIndexer;
import valdator.searchengine.lucene4.ValdatorAnalyzer;
import valdator.searchengine.proxy.DocumentProxy;
import valdator.searchengine.proxy.HitsProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;
import valdator.searchengine.proxy.IndexWriterProxy;
import valdator.searchengine.proxy.lucene4.Lucene4DocumentProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

public class RealtimeIndex {

    private static final String QUEUE_NAME = "RealtimeIndexQueue";

    /**
     * Stays false until the Startup handler fires, so preIndex ignores events that arrive during
     * startup.
     */
    private static boolean active;

    /**
     * Ids whose current state comes from this index rather than the base index, deleted ones
     * included; every access synchronizes on the set itself.
     */
    private static Set<String> authoritative = new HashSet<>();

    /**
     * Ids to drop from this index at the next flush; null outside an initPostIndex/flushPostIndex
     * window and guarded by the class lock.
     */
    private static Set<String> postIndex;

    /**
     * Memory-only storage, so the index starts empty on every process start.
     */
    private static final Directory dir = new RAMDirectory();

    private static IndexWriter writer;

    private static IndexWriterProxy writerProxy;

    static {
        try {
            // Uses the same analyzer as search so indexed and queried terms match; any failure in
            // this block is only logged, which leaves writer null.
            IndexWriterConfig c = new IndexWriterConfig(Version.LUCENE_48, ValdatorAnalyzer.getAnalyzer(getSessionController()));
            c.setMaxThreadStates(4);
            c.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            TieredMergePolicy mergePol = (TieredMergePolicy)c.getMergePolicy();
            mergePol.setMaxMergeAtOnce(100); 
            mergePol.setMaxMergedSegmentMB(512);
            // A large RAM buffer keeps most changes in memory between the explicit commits.
            c.setRAMBufferSizeMB(1000.0);
            writer = new IndexWriter(dir, c);
            writerProxy = new RealtimeIndexWriterProxy(writer);
            // Indexing turns on only once the application reports it is ready.
            Startup.whenReady(new Startup.Handler() {

                @Override
                public void run() {
                    active = true;
                }
                
            });
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static void preIndex(String topic, Object idObj, Object classNameObj) {
        if (!active) return;
        // Create and update both reindex the object, while delete removes it.
        if ("createObjectListener".equals(topic) || "updateObjectListener".equals(topic)) {
            queue(idObj, classNameObj, false);
        } else
        if ("deleteObjectListener".equals(topic)) {
            queue(idObj, classNameObj, true);
        }
    }

    public static synchronized void initPostIndex() {
        postIndex = new HashSet<>();
    }
    
    public static synchronized void postIndex(String id) {
        postIndex.add(id);
    }
    
    /**
     * A fresh change to an id cancels its pending hand-back, so flushPostIndex will not delete the
     * newer realtime entry.
     */
    private static synchronized void obsoletePostIndex(String id) {
        if (postIndex != null) postIndex.remove(id);
    }
    
    public static void flushPostIndex() {
        // Swaps the set out under the lock so postIndex calls cannot change it during the loop;
        // each removal also clears the id from authoritative, letting base hits for it show again.
        Set<String> postIndex;
        synchronized (RealtimeIndex.class) {
            postIndex = RealtimeIndex.postIndex;
            RealtimeIndex.postIndex = null;
        }
        for (String id: postIndex) {
            try {
                remove(id);
            } catch(IOException e) {
                Log.error("Error during real-time index clean-up", e);
            }
        }
        commit();
    }

    private static List<DocumentProxy> search(SessionController sessionController, String queryString) throws IOException, ParseException {
        // Opening the reader from the writer with deletes applied makes uncommitted additions and
        // deletions visible.
        try (DirectoryReader reader = DirectoryReader.open(writer, true)) {
            IndexSearcher searcher = new IndexSearcher(reader);
            QueryParser qp = new QueryParser(Version.LUCENE_48, "content", ValdatorAnalyzer.getAnalyzer(sessionController));
            qp.setDefaultOperator(org.apache.lucene.queryparser.classic.QueryParser.AND_OPERATOR);
            Query query = qp.parse(queryString);
            // Reverse document order puts the most recently added documents first;
            // Integer.MAX_VALUE returns every match.
            Sort reverseIndexOrder = new Sort( new SortField(SortField.FIELD_DOC.toString(), SortField.Type.DOC, true));
            TopFieldDocs docs = searcher.search(query, Integer.MAX_VALUE, reverseIndexOrder);
            List<DocumentProxy> result = new ArrayList<>(docs.scoreDocs.length);
            for (ScoreDoc doc: docs.scoreDocs) {
                result.add(new Lucene4DocumentProxy(searcher.doc(doc.doc)));
            }
            return result;
        }
    }

    public static HitsProxy merge(HitsProxy baseHits, IndexSearcherProxy baseSearcher, String queryString, SessionController sessionController) throws Exception {
        Set<String> authoritative;
        // Copies the set so the lock is not held while searching.
        synchronized (RealtimeIndex.authoritative) {
            authoritative = new HashSet<>(RealtimeIndex.authoritative);
        }
        List<DocumentProxy> realtimeDocs = search(sessionController, queryString);
        long len = baseHits.length();
        // Example: base hits with ids 1, 2, 3, authoritative {2, 5} and a realtime match for 2
        // give [2 from realtime, 1, 3]; id 5, deleted here, stays hidden from base results too.
        List<DocumentProxy> docs = new ArrayList<>((int)(realtimeDocs.size() + len));
        docs.addAll(realtimeDocs);
        for (int i=0; i < len; i++) {
            DocumentProxy doc = baseHits.doc(baseSearcher, i);
            if (!authoritative.contains(doc.get("id"))) {
                docs.add(doc);
            }
        }
        return new RealtimeIndexHitsProxy(docs);
    }

    private static void remove(String id) throws IOException {
        synchronized (authoritative) {
            authoritative.remove(id);
        }
        writer.deleteDocuments(new Term("id", id));
    }

    @SuppressWarnings("unchecked")
	private static void queue(Object idObj, Object classNameObj, boolean delete) {
        LuceneProperties lp = new LuceneProperties(getSessionController());
        // Both the general index switch and the realtime switch must be on.
        if (!lp.indexEnabled() || !lp.realtimeIndexEnabled()) return;
        String className = null;
        Long id = null;
        // A value of the wrong type makes the cast fail; the error is logged at debug level and
        // the null check then drops the event.
        try {
            className = (String)classNameObj;
            id = (Long)idObj;
        } catch (Exception e) {
            Log.debug(e);
        }
        if (className == null || id == null) return;
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        // Without a transaction the change is indexed and committed immediately.
        if (rth == null) {
            index(id, delete);
            commit();
        } else {
            Map<Long, Boolean> queue = (Map<Long, Boolean>)rth.get(QUEUE_NAME);
            // The first event in a transaction creates the map and one after-commit handler that
            // indexes all its entries and commits once.
            if (queue == null) {
                final Map<Long, Boolean> finalQueue = queue = new HashMap<>();
                rth.put(QUEUE_NAME, queue);
                rth.afterCommit(QUEUE_NAME, new RoiTransactionHandler.Handler() {

                    @Override
                    public void run() {
                        for (Map.Entry<Long, Boolean> entry: finalQueue.entrySet()) {
                            index(entry.getKey(), entry.getValue());
                        }
                        commit();
                    }
                    
                });
            }
            // A later event for the same id replaces the earlier flag, so only the last action per
            // transaction is applied.
            queue.put(id, delete);
        }
        obsoletePostIndex(id.toString());
    }

    /**
     * Deletes by the id term or reindexes the loaded object; an early return for an object that
     * cannot be loaded or is not indexable leaves authoritative untouched.
     */
    private static void index(Long id, boolean delete) {
        try {
            String idStr = id.toString();
            if (delete) {
                writer.deleteDocuments(new Term("id", idStr));
            } else {
                SessionController sessionController = getSessionController();
                GlobalObjectClientBean obj = null;
                try {
                    obj = sessionController.getGlobalObjectById(id);
                } catch (Exception e) {
                    Log.debug(e);
                }
                if (obj == null || !obj.isIndexAble() || !IndexHandler.isObjectValidForIndex(sessionController, obj)) return;
                XMLIndexer indexer = new XMLIndexer();
                indexer.indexNewDocument(sessionController, obj, writerProxy, -1);
            }
            synchronized (authoritative) {
                authoritative.add(idStr);
            }
        } catch (Exception e) {
            Log.error("Error during real-time indexing", e);
        }
    }

    /**
     * Errors are only logged and callers carry on.
     */
    private static void commit() {
        try {
            writer.commit();
        } catch (IOException e) {
            Log.error("Error during real-time indexing", e);
        }
    }

    private static SessionController getSessionController() {
        return SessionControllerAdmin.getSessionControllerAdmin("RealtimeIndex");
    }

    /**
     * Lists the authoritative ids, then each file in the in-memory directory with its byte size,
     * then the total.
     */
    public static String debug() throws IOException {
        StringBuilder result = new StringBuilder();
        result.append("Authoritative for:");
        synchronized (authoritative) {
            for (String id: authoritative) {
                result.append(" ");
                result.append(id);
            }
        }
        result.append("\n\nDump:\n\n");
        long sum = 0;
        for (String fileName: dir.listAll()) {
            result.append(fileName);
            result.append(": ");
            try (IndexInput input = dir.openInput(fileName, new IOContext())) {
                long length = input.length();
                sum += length;
                result.append(length);
                result.append(" Bytes\n");
            } 
        }
        result.append("\n\nTotal: ");
        result.append(sum);
        result.append(" Bytes");
        return result.toString();
    }

}
