/*
 * Connects the generic index handler contract to a SolrCloud cluster. Documents built by
 * SolrIndexer and uuids to delete are collected in per-instance lists, which finishIndexLoop or
 * the realtime path sends in one batch. Realtime create, update and delete events are either sent
 * at once or gathered per thread transaction and flushed through before-commit hooks. Searches
 * turn simple or structured queries into SolrQuery requests and map the hits back. The
 * sessionController and solr fields are reassigned by many methods, and two static schema caches
 * are shared by every instance.
 */
package valdator.searchengine.solr;

import valdator.commons.logging.Log;
import valdator.commons.utils.TempFile;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.RoiTransactionHandler.Handler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.lucene.ejb.common.LuceneResultBean;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.roi.searchengine.AdvancedSearchResult;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.searchengine.SortInfo;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.common.IndexHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.request.schema.SchemaRequest;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.FacetField.Count;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.schema.SchemaResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.CursorMarkParams;
import org.apache.solr.common.util.NamedList;

public class SolrIndexHandler extends IndexHandler
{
    /**
     * Upper bound in characters, not bytes, for text returned by convertText: 2 * 1024 * 1024 =
     * 2,097,152.
     */
    private static final int MAX_TEXT_SIZE = 2 * 1024 * 1024;
    /**
     * Static cache shared by all instances, mapping lower-cased field names to Solr type names;
     * fieldType fills it and replaces it as a whole on a miss.
     */
    private static Map<String, String> fieldTypes = new HashMap<>();

    /**
     * Set by openForIndexing and openForSearch, and overwritten with the admin session by the
     * realtime, conversion and text-extraction paths.
     */
    SessionController sessionController;
    /**
     * Pending documents; finishIndexLoop or runUpdate sends them and then clears the list.
     */
    List<SolrInputDocument> docsToIndex = new ArrayList<>();
    /**
     * Pending uuids filled by deleteFromIndex; finishIndexLoop or runDelete sends them as one
     * deleteById call and then clears the list.
     */
    List<String> docsToDelete = new ArrayList<>();

    /**
     * Strings recorded by postIndex; queue removes an entry once an item with the same id string
     * has been queued, and initPostIndex swaps in a fresh set.
     */
    Set<String> postIndex = new HashSet<>();

    /**
     * Key for both the per-transaction map of queued entries and the before-commit handlers
     * registered for it.
     */
    private static final String QUEUE_NAME = "RealtimeSolrIndexQueue";

    /**
     * Static set shared across instances; prepareRealtimeIndex adds each processed id while
     * holding the lock on this set.
     */
    private static Set<String> authoritative = new HashSet<>();

    /**
     * Null until openForIndexing, openForSearch, queue, getContentStep2 or convertText assigns it,
     * and finishIndexLoop refuses to run while it is null.
     */
    private CloudSolrClient solr;

    /**
     * numFound of the most recent search call, which can be larger than the number of rows
     * returned.
     */
    private long hitCount = 0;

    /**
     * Releases nothing; the client is obtained from SolrConnection and kept by it.
     */
    @Override
    public void close() throws Exception
    {
    }

    /**
     * writeIndexPath is ignored; this only stores the session and takes a client, which
     * finishIndexLoop needs.
     */
    @Override
    public void openForIndexing(SessionController sessionController, String writeIndexPath) throws Exception
    {
        this.sessionController = sessionController;
        solr = SolrConnection.getConnection(sessionController);
    }

    @Override
    public void loadIndexExportSettings(SessionController sessionController) throws Exception
    {
    }

    @Override
    public void prepareWrite(SessionController sessionController, boolean bExport) throws Exception
    {
    }

    @Override
    public void indexNewDocument(SessionController sessionController, GlobalObjectClientBean objectToAdd, int pointerCounter) throws Exception
    {
        // The check is on the parameter passed in, not on the stored field.
        if (sessionController == null)
        {

            throw new Exception("SolrIndexHandler is not prepared for indexing, please call openForIndexing");
        }

        // A null document from SolrIndexer means the object produced nothing to index, so nothing
        // is queued.
        SolrIndexer solrIndexer = new SolrIndexer();
        SolrInputDocument solrDoc = solrIndexer.indexNewDocument(sessionController, objectToAdd, pointerCounter);
        if (solrDoc != null)
        {
            docsToIndex.add(solrDoc);
        }
    }

    /**
     * Deletes are sent before adds. The returned list holds the ids of documents that could not be
     * added even one at a time, and it is empty when the batch add succeeds.
     */
    @Override
    protected List<Long> finishIndexLoop() throws SolrServerException, IOException
    {
        if (solr == null)
        {
            throw new IllegalStateException("Solr connection is not initialized, please call openForIndexing()");
        }

        List<Long> failedIds = new ArrayList<>();

        if (docsToDelete.size() > 0)
        {
            solr.deleteById(docsToDelete);
            docsToDelete.clear();
        }
        if (docsToIndex.size() > 0)
        {
            // If the batch add fails, each document is retried on its own so one rejected document
            // does not block the rest; for example, with three documents where only the second is
            // rejected, failedIds ends as [id of the second].
            try
            {
                solr.add(docsToIndex);
            }
            catch (Exception e)
            {
                Log.error(e);
                // fall-back: indexing each document individually
                for (SolrInputDocument doc : docsToIndex)
                {
                    try
                    {
                        solr.add(doc);
                    }
                    catch (Exception e2)
                    {
                        // The id field value is read as a Long.
                        Long id = (Long) doc.getFieldValue("id");
                        Log.error("Error while indexing object " + id, e2);
                        failedIds.add(id);
                    }
                }
            }
            // The list is cleared after both success and fallback, so failed documents are not
            // resent in the next loop; the caller learns of them only through the returned ids.
            docsToIndex.clear();
        }

        return failedIds;
    }

    @Override
    public void exportIndex(SessionController sessionController, String exportPath, boolean bForce) throws RemoteException, Exception
    {
    }

    @Override
    public void exportFsIndex(SessionController sessionController, boolean export) throws RemoteException, Exception
    {
    }

    @Override
    public void closeGlobalIndexSearch()
    {
    }

    @Override
    public void importIndex(SessionController sessionController, String importPath, boolean bImportLock) throws RemoteException, Exception
    {
    }

    @Override
    protected void deleteFromIndexBeforeIndexing(String sid) throws Exception
    {
    }

    /**
     * Solr documents are removed by uuid, so the numeric id is first looked up in the audit table;
     * when no row exists nothing is queued. The delete is only sent by finishIndexLoop or
     * runDelete.
     */
    @Override
    protected void deleteFromIndex(String sid) throws Exception
    {
        String uuid = getUuidFromId(sid);
        if (uuid != null)
        {
            docsToDelete.add(uuid);
        }
    }

    /**
     * Unlike deleteFromIndexBeforeIndexing, which does nothing, this variant queues the delete.
     */
    @Override
    protected void deleteFromIndexAfterIndexing(String sid) throws Exception
    {
        deleteFromIndex(sid);
    }

    /**
     * Always reports success without sending anything to Solr.
     */
    @Override
    public boolean optimize(SessionController sessionController, String indexToOptimize) throws Exception
    {
        return true;
    }

    @Override
    public void openForSearch(SessionController sessionController) throws Exception
    {
        this.sessionController = sessionController;
        solr = SolrConnection.getConnection(sessionController);
    }

    /**
     * Term listing is not provided and the result is always null.
     */
    @Override
    public List<String> getTerms(SessionController sessionController, String fieldName, String keyword, int maxSearchResult) throws Exception
    {
        return null;
    }

    /**
     * The indexPaths argument is sent as the Solr query string itself. q.op=AND makes every
     * unprefixed clause required, and the row count is capped by the MaxRows setting. Each hit
     * becomes a LuceneResultBean built from its id and lucenelongsortfield values.
     */
    @Override
    public List<LuceneResultBean> search(SessionController sessionController, String indexPaths, int maxSearchResult) throws Exception
    {
        try
        {
            long startTimeSearch = System.currentTimeMillis();

            if (systemStatistic.create.logDebug())
            {
                systemStatistic.create.debug("Solr, query for: " + indexPaths, null, null);
            }

            SolrQuery sParams = new SolrQuery();
            sParams.set("q", indexPaths);
            sParams.set("start", 0);
            // Example: maxSearchResult 50000 with the default MaxRows of 10000 asks for 10000
            // rows, while hitCount can still report more.
            sParams.set("rows", Math.min(maxSearchResult, getMaxRows()));
            sParams.setFields("id", "lucenelongsortfield");

            sParams.setParam("q.op", "AND");
            // POST puts the parameters in the request body rather than the URL, so long query
            // strings are not limited by URL length.
            QueryResponse rsp = solr.query(sParams, SolrRequest.METHOD.POST);

            SolrDocumentList solrDocList = rsp.getResults();
            hitCount = solrDocList.getNumFound();

            if (systemStatistic.create.logDebug())
            {
                systemStatistic.create.debug("Solr, time search: " + (System.currentTimeMillis() - startTimeSearch), null, null);
            }

            startTimeSearch = System.currentTimeMillis();

            List<LuceneResultBean> luceneResultList = new ArrayList<LuceneResultBean>();
            for (SolrDocument solrDoc : solrDocList)
            {
                // Every hit must carry both fields, since toString is called on each value.
                luceneResultList.add(new LuceneResultBean(solrDoc.get("id").toString(), solrDoc.get("lucenelongsortfield").toString()));
            }

            if (systemStatistic.create.logDebug())
            {
                systemStatistic.create.debug("Solr, time read results: " + (System.currentTimeMillis() - startTimeSearch), null, null);
            }

            return luceneResultList;
        }
        catch (Exception ex)
        {
            // The stack trace is printed and the same exception is rethrown unchanged.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Reads the MaxRows setting with a default of "10000"; a non-numeric value makes parseInt
     * throw NumberFormatException.
     */
    private int getMaxRows()
    {
        String sMaxRows = MetaDbSuperCache.getSimplePropertyValue(sessionController, "MAIN_MODULE_MANAGEMENT/textindexservice/control/solr/MaxRows", "10000");
        return Integer.parseInt(sMaxRows);
    }

    @Override
    public long getHitCount()
    {
        return hitCount;
    }

    /**
     * Queries are passed through unchanged.
     */
    @Override
    public String changeQueryString(SessionController sessionController, String queryString)
    {
        return queryString;
    }

    /**
     * Only the "TXT" part is handled here. For content objects the text is extracted through Solr
     * into a UTF-8 temp file; if extraction fails or yields empty text, the superclass result is
     * used instead.
     */
    @Override
    public File getContentStep2(SessionController sessionController, GlobalObjectClientBean haz, Long pos, String partName, Hashtable<String, String> parameters) throws Exception
    {
        if (!"TXT".equals(partName))
        {
            return super.getContentStep2(sessionController, haz, pos, partName, parameters);
        }

        if (haz instanceof ContentInterface)
        {
            ContentInterface content = (ContentInterface) haz;

            // Both the local parameter and the shared fields switch to the admin session, so the
            // superclass fallbacks below also receive the admin session, not the caller's.
            sessionController = getSessionController();

            solr = SolrConnection.getConnection(sessionController);

            File f = null;

            try
            {
                String text = convertText(content.getContentStream(), content.getName(), content.getContentSize(), content.getFormat().getMimeType());

                // Null or empty text leaves f null, which leads to the superclass fallback.
                if (text != null && text.length() > 0)
                {
                    f = TempFile.createTempFile(3600000L);
                    try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8"))
                    {
                        writer.write(text);
                    }
                }
            }
            catch (Exception ex)
            {
                // The failure is logged with the object's id and name and then treated like empty
                // text.
                systemStatistic.create.error("Error converting document with tika: " + content.getId() + ", " + content.getName(), null, content.getId() + "", ex);
                f = null;
            }

            if (f == null)
            {
                return super.getContentStep2(sessionController, haz, pos, partName, parameters);
            }
            else
            {
                return f;
            }
        }

        // A TXT request for an object that is not a ContentInterface yields null.
        return null;
    }

    /**
     * Highlighting is not provided and the result is always null.
     */
    @Override
    public String buildHighlighting(SessionController sessionController, String content, String query, boolean link) throws Exception
    {
        return null;
    }

    @Override
    public boolean supportsIndexReaderDelete()
    {
        return true;
    }

    @Override
    public void flushExportedIndexes(SessionController sessionController) throws Exception
    {
    }

    @Override
    public void unlockAll(SessionController sessionController) throws Exception
    {
    }

    @Override
    public boolean isExternalEngine()
    {
        return true;
    }

    /**
     * Stores the string; queue later removes the same string when it queues an entry whose
     * idString is equal.
     */
    @Override
    protected void postIndex(String text)
    {
        postIndex.add(text);
    }

    /**
     * Create and update listener signals queue an index update, the delete signal queues a
     * removal, and any other signal is ignored. Exceptions are printed and swallowed, so the
     * calling listener does not fail.
     */
    @Override
    public void preIndex(String signal, Object idOb, Object typeOb) throws Exception
    {
        try
        {
            if ("createObjectListener".equals(signal) || "updateObjectListener".equals(signal))
            {
                if (IndexStatistic.getInstance().logDebug())
                {
                    IndexStatistic.getInstance().debug("Realtime indexing (Solr)", idOb + "", null);
                }

                queue(idOb, false);
            }
            else if ("deleteObjectListener".equals(signal))
            {
                if (IndexStatistic.getInstance().logDebug())
                {
                    IndexStatistic.getInstance().debug("Realtime indexing (Solr)", idOb + "", null);
                }

                queue(idOb, true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Admin session registered under a fixed name; the realtime and conversion paths use it no
     * matter which session triggered them.
     */
    private SessionController getSessionController()
    {
        return SessionControllerAdmin.getSessionControllerAdmin("SolrIndexHandler");
    }

    /**
     * The assertion only runs with assertions enabled; otherwise a null id reaches queue, which
     * drops it.
     */
    @Override
    public void directQueueUpdate(Long idl) throws Exception
    {
        assert idl != null;
        queue(idl, false);
    }

    /**
     * Does nothing while indexing or realtime indexing is disabled, or during maintenance mode.
     * With no thread transaction the entry is built, sent and soft-committed at once. Inside a
     * transaction, entries are gathered in a map keyed by id string, so later events for the same
     * object replace earlier ones. Example: an update and then a delete of id 42 in one
     * transaction leave only the delete.
     */
    private void queue(RealtimeQueueEntry queueEntry) throws Exception
    {
        LuceneProperties lp = new LuceneProperties(getSessionController());
        if (!lp.indexEnabled() || !lp.realtimeIndexEnabled())
        {
            return;
        }

        if (IndexHelper.isInMaintenanceMode())
        {
            return;
        }

        // deletes are sent before updates, in separate batches

        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        if (rth == null)
        {
            sessionController = getSessionController();
            solr = SolrConnection.getConnection(sessionController);

            prepareRealtimeIndex(queueEntry);

            runDelete();
            runUpdate();
            // Arguments are waitFlush=false, waitSearcher=false and softCommit=true, so the change
            // becomes searchable without a hard commit and without waiting for a new searcher.
            solr.commit(false, false, true);
        }
        else
        {
            // The map lives in the thread's transaction; only the first entry creates it and
            // registers the handler, so the handler is registered once per transaction.
            Map<String, RealtimeQueueEntry> queue = (Map<String, RealtimeQueueEntry>) rth.get(QUEUE_NAME);
            if (queue == null)
            {
                queue = new HashMap<>();
                final Map<String, RealtimeQueueEntry> finalQueue = queue;

                rth.put(QUEUE_NAME, queue);

                // When the transaction is about to commit, each queued entry is turned into
                // pending deletes or documents, so objects are loaded in their final state. The
                // actual Solr calls are then handed to SolrConnection's own before-commit hook,
                // deletes first.
                rth.beforeCommit(QUEUE_NAME, () -> {
                    sessionController = getSessionController();

                    for (RealtimeQueueEntry q : finalQueue.values())
                    {
                        prepareRealtimeIndex(q);
                    }

                    solr = SolrConnection.getConnection(sessionController);
                    solr.connect();

                    SolrConnection.beforeCommit(QUEUE_NAME, () -> {
                        runDelete();
                        runUpdate();
                    });
                });
            }
            // put replaces any earlier entry for the same id.
            queue.put(queueEntry.idString(), queueEntry);
        }

        // This runs in both branches, even when the entry is only queued and not yet sent.
        obsoletePostIndex(queueEntry.idString());
    }

    /**
     * Any value that is not a Long fails the cast and is dropped with only a debug log; a null id
     * is dropped as well.
     */
    private void queue(Object hazObj, boolean delete) throws Exception
    {
        Long id = null;

        try
        {
            id = (Long) hazObj;
        }
        catch (Exception e)
        {
            Log.debug(e);
        }

        if (id == null)
        {
            return;
        }

        RealtimeQueueEntry queueEntry = new RealtimeQueueEntry();
        queueEntry.id = id;

        queueEntry.delete = delete;
        queue(queueEntry);
    }

    private void obsoletePostIndex(String sid)
    {
        if (postIndex != null)
        {
            postIndex.remove(sid);
        }
    }

    /**
     * For a delete, the uuid is queued. For an update, the object is loaded and skipped if
     * missing, not indexable or rejected by isObjectValidForIndex; otherwise a document built with
     * pointerCounter -1 is queued. The early return means skipped objects are not added to
     * authoritative.
     */
    private void prepareRealtimeIndex(RealtimeQueueEntry queueEntry) throws Exception
    {
        try
        {
            sessionController = getSessionController();

            String sid = queueEntry.idString();

            if (queueEntry.delete)
            {
                deleteFromIndex(sid);
            }
            else
            {
                GlobalObjectClientBean haz = null;

                try
                {
                    // A failed lookup is treated like a missing object.
                    haz = sessionController.getGlobalObjectById(queueEntry.id);
                }
                catch (Exception e)
                {
                    Log.debug(e);
                }

                if (haz == null || !haz.isIndexAble() || !isObjectValidForIndex(sessionController, haz))
                {
                    return;
                }
                
                SolrIndexer solrIndexer = new SolrIndexer();                
                SolrInputDocument solrDoc = solrIndexer.indexNewDocument(sessionController, haz, -1);
                if (solrDoc != null)
                {
                    docsToIndex.add(solrDoc);
                }
            }

            synchronized (authoritative)
            {
                authoritative.add(sid);
            }
        }
        catch (Exception e)
        {
            // Errors are logged and rethrown to the caller, which for transactional queues is the
            // before-commit handler.
            Log.error("Error during real-time indexing", e);
            throw e;
        }
    }

    /**
     * Returns the objectuuid of the first audit row whose referenceobject equals the id, or null
     * with a warning when none exists. A non-numeric id makes parseLong throw. The connection,
     * statement and result set are all closed by try-with-resources.
     */
    private String getUuidFromId(String documentId) throws Exception
    {
        String uuid = null;

        ConnectionUtils cu = new ConnectionUtils();

        try (Connection c = cu.getConnection();
             PreparedStatement pstmt = c.prepareStatement("select objectuuid from agorumcoreaudit where referenceobject=?");)
        {
            pstmt.setLong(1, Long.parseLong(documentId));

            try (ResultSet rSet = pstmt.executeQuery())
            {
                if (rSet.next())
                {
                    uuid = rSet.getString(1);
                }
                else
                {
                    if (systemStatistic.create.logWarn())
                    {
                        systemStatistic.create.warn("Solr: UUID for id: " + documentId + " not found, so seems not to be in index", null, documentId, null);
                    }
                }
            }
        }

        return uuid;
    }

    /**
     * Does nothing when the list is empty; if deleteById throws, clear is not reached and the
     * uuids stay pending.
     */
    private void runDelete() throws Exception
    {
        if (docsToDelete.size() > 0)
        {
            solr.deleteById(docsToDelete);
            docsToDelete.clear();
        }
    }

    /**
     * Same pattern as runDelete: nothing happens for an empty list, and the documents stay pending
     * if the add throws.
     */
    private void runUpdate() throws Exception
    {
        if (docsToIndex.size() > 0)
        {
            solr.add(docsToIndex);
            docsToIndex.clear();
        }
    }

    /**
     * Replaces the set instead of clearing it.
     */
    @Override
    public void initPostIndex()
    {
        postIndex = new HashSet<>();
    }

    @Override
    public void flushPostIndex()
    {
    }

    /**
     * The key is appended to the Solr settings path; for example, "MaxRows" reads the same
     * property as getMaxRows.
     */
    @Override
    public String getIndexSettings(SessionController sessionController, String key, String defaultValue)
    {
        String result = MetaDbSuperCache.getSimplePropertyValue(sessionController, "MAIN_MODULE_MANAGEMENT/textindexservice/control/solr/" + key, defaultValue);
        return result;
    }

    @Override
    public String[] getIndexSettingsArray(SessionController sessionController, String key)
    {
        String[] result = MetaDbSuperCache.getSimplePropertyValues(sessionController, "MAIN_MODULE_MANAGEMENT/textindexservice/control/solr/" + key);
        return result;
    }

    @Override
    public boolean supportsTextConversion()
    {
        return true;
    }

    /**
     * Sends the stream to the /update/extract handler with extractOnly=true, so the text is
     * returned and nothing is indexed. The extracted plain text arrives as the response entry with
     * a null key; it is trimmed and cut to MAX_TEXT_SIZE. The result is null when no such entry
     * exists, and if several exist the last one wins.
     */
    @Override
    public String convertText(InputStream data, String name, long length, String mimeType) throws Exception
    {
        sessionController = getSessionController();
        solr = SolrConnection.getConnection(sessionController);

        // extract only, the text is returned under the null key
        ContentInputStream cis = new ContentInputStream(data, name, length, mimeType);
        ContentStreamUpdateRequest req = new ContentStreamUpdateRequest("/update/extract");
        req.setMethod(SolrRequest.METHOD.POST);
        req.addContentStream(cis);
        req.setParam("extractOnly", "true");
        req.setParam("extractFormat", "text");
        req.setWaitSearcher(false);

        NamedList<Object> result = solr.request(req);
        String content = null;

        for (Iterator iterator = result.iterator(); iterator.hasNext();)
        {
            Map.Entry<String, Object> o = (Map.Entry<String, Object>) iterator.next();
            if (o.getKey() == null)
            {
                content = o.getValue().toString().trim();
                // Example: 3,000,000 extracted characters are cut to the first 2,097,152.
                if (content.length() > MAX_TEXT_SIZE)
                {
                    content = content.substring(0, MAX_TEXT_SIZE);
                }
            }
        }

        return content;
    }

    @Override
    public boolean supportsAdvancedSearch()
    {
        return true;
    }

    /**
     * Builds one SolrQuery from the structured request: the query or *:*, filters, an exclusion of
     * deleted documents, capped paging, an optional cursor, facet and sort fields mapped to their
     * schema variants, and the requested fields. Each hit becomes a map of field name to
     * AttributeInfo, and facet counts are reported under the names the caller asked for.
     */
    @Override
    public AdvancedSearchResult advancedSearch(AdvancedSearchQuery query) throws Exception
    {
        SolrQuery sParams = new SolrQuery();

        // Debug output is gathered in one string and written as a single entry at the end.
        String logging = null;
        if (systemStatistic.create.logDebug())
        {
            logging = "";
        }

        if (query.getQuery() != null)
        {
            String queryString = query.getQuery();
            if (systemStatistic.create.logDebug())
            {
                logging += "query=" + queryString + "\n";
            }

            // NFC normalization makes decomposed input match composed text; for example, "e"
            // followed by a combining acute accent becomes the single character "é".
            queryString = normalize(queryString);
            if (systemStatistic.create.logDebug())
            {
                logging += "query (normalized)=" + queryString + "\n\n";
            }

            sParams.setQuery(queryString);
        }
        else
        {
            String queryString = "*:*";
            if (systemStatistic.create.logDebug())
            {
                logging += "query=" + queryString + "\n\n";
            }

            sParams.setQuery(queryString);
        }

        if (query.getFilter()!= null)
        {
            final String[] f = query.getFilter();
            if (systemStatistic.create.logDebug())
            {
            	String fqList="";
                if(f!=null)
                	fqList = String.join(", ", f);
            	
                logging += "filterQuery=" + fqList + "\n";
            }

            sParams.addFilterQuery(f);
        }

        if (!query.isIncludeDeleted())
        {
            // Matches every document except those with deleted:true, including documents that have
            // no deleted field.
            String fq = "*:* NOT deleted:true";
            if (systemStatistic.create.logDebug())
            {
                logging += "filterQuery (deleted)=" + fq + "\n";
            }

            sParams.addFilterQuery(fq);
        }

        // The casts from long to int truncate values outside the int range.
        int start = (int) query.getStart();
        if (systemStatistic.create.logDebug())
        {
            logging += "start=" + start + "\n";
        }
        sParams.setStart(start);

        int rows = (int) query.getRows();
        // Example: 50000 requested rows become 10000 under the default MaxRows.
        rows = Math.min(rows, getMaxRows());
        if (systemStatistic.create.logDebug())
        {
            logging += "rows=" + rows + "\n";
        }
        sParams.setRows(rows);

        // With cursor paging, a null cursor starts at CURSOR_MARK_START and the next mark comes
        // back in result.nextCursor; Solr requires the sort to include the unique key for cursors,
        // and a uuid sort is appended below when none was requested.
        if (query.isWithCursor())
        {
            if (query.getCursor() != null)
            {
                String cursor = query.getCursor();
                if (systemStatistic.create.logDebug())
                {
                    logging += "cursor=" + cursor + "\n";
                }

                sParams.set(CursorMarkParams.CURSOR_MARK_PARAM, cursor);
            }
            else
            {
                String cursor = CursorMarkParams.CURSOR_MARK_START;
                if (systemStatistic.create.logDebug())
                {
                    logging += "cursor (new)=" + cursor + "\n";
                }

                sParams.set(CursorMarkParams.CURSOR_MARK_PARAM, cursor);
            }
        }

        // Maps the Solr field name to the caller's field name; for example, a string field "title"
        // is faceted as "title_cs" and reported back as "title".
        Map<String, String> facetFieldMapping = new HashMap<>();

        if (query.isFacet())
        {
            for (String f : query.getFacetFields())
            {
                // Fields missing from the schema, or string fields without a _cs variant, are
                // skipped silently.
                String facetField = getFacetField(solr, f);
                if (facetField != null)
                {
                    facetFieldMapping.put(facetField, f);
                    sParams.addFacetField(facetField);
                }
            }

            sParams.setFacet(true);
            sParams.setFacetMinCount((int) query.getFacetMinCount());
            sParams.setFacetLimit((int) query.getFacetLimit());
            sParams.setFacetMissing(query.isFacetMissing());
            sParams.setFacetSort(query.getFacetSort());

            logging += "faceting" + "\n";
            if (systemStatistic.create.logDebug())
            {
                if (query.getFacetFields() != null)
                {
                    logging += "  fields=" + String.join(", ", sParams.getFacetFields()) + "\n";
                }
                logging += "  minCount=" + (int) query.getFacetMinCount() + "\n";
                logging += "  limit=" + (int) query.getFacetLimit() + "\n";
                logging += "  isMissing=" + query.isFacetMissing() + "\n";
                logging += "  sort=" + query.getFacetSort() + "\n";
            }
        }

        // Only the requested properties are returned for each hit.
        sParams.setFields(query.getProperties());
        sParams.setParam("q.op", "AND");

        boolean hasUuid = false;

        if (query.getSort() != null)
        {
            if (systemStatistic.create.logDebug())
            {
                logging += "sort" + "\n";
            }

            for (SortInfo si : query.getSort())
            {
                // Fields that getSortField cannot map are left out of the sort.
                String field = getSortField(solr, si.field);
                if (field != null)
                {
                    // Tracks whether the caller already sorts by uuid, so the cursor tie-breaker
                    // is not added twice.
                    hasUuid = hasUuid || "uuid".equals(field);

                    if (systemStatistic.create.logDebug())
                    {
                        logging += "  hasUuid=" + hasUuid + "\n";
                        logging += "  field=" + field + ", " + (si.ascending ? ORDER.asc : ORDER.desc) + "\n";
                    }

                    sParams.addSort(new SortClause(field, si.ascending ? ORDER.asc : ORDER.desc));
                }
            }
        }

        if (query.isWithCursor() && !hasUuid)
        {
            sParams.addSort(new SortClause("uuid", ORDER.asc));

            if (systemStatistic.create.logDebug())
            {
                logging += "sort by uuid ascending" + "\n";
            }
        }

        long searchStartTime = 0;
        if (systemStatistic.create.logDebug())
        {
            logging += "\n";
            searchStartTime = System.currentTimeMillis();
        }

        QueryResponse response = solr.query(sParams, SolrRequest.METHOD.POST);

        if (systemStatistic.create.logDebug())
        {
            logging += "search time: " + (System.currentTimeMillis() - searchStartTime) + "ms" + "\n";
            logging += "query time: " + response.getQTime() + " ms, elapsed time: " + response.getElapsedTime() + " ms" + "\n";
        }

        SolrDocumentList docs = response.getResults();

        if (systemStatistic.create.logDebug())
        {
            logging += "amount found: " + docs.getNumFound() + "\n";
        }

        AdvancedSearchResult result = new AdvancedSearchResult();

        result.total = docs.getNumFound();
        // Solr returns a next cursor mark only when a cursor was sent.
        result.nextCursor = response.getNextCursorMark();

        if (systemStatistic.create.logDebug())
        {
            logging += "next cursor=" + result.nextCursor + "\n";
        }

        List<Map<String, AttributeInfo>> resultDocs = result.rows = new ArrayList<>();

        for (
                SolrDocument doc : docs)
        {
            Map<String, AttributeInfo> resultDoc = new HashMap<>();
            for (Map.Entry<String, Object> e : doc)
            {
                String field = e.getKey();
                // A String value whose field type is unknown makes attributeInfo throw, which
                // aborts the whole search.
                resultDoc.put(field, attributeInfo(solr, field, e.getValue()));
            }
            resultDocs.add(resultDoc);
        }

        if (query.isFacet())
        {
            Map<String, Map<String, Long>> resultFacetFields = result.facetFields = new HashMap<>();
            for (FacetField f : response.getFacetFields())
            {
                Map<String, Long> resultFacetField = new LinkedHashMap<>();
                for (Count c : f.getValues())
                {
                    // The missing-value bucket, whose name is null, is stored under the empty
                    // string.
                    resultFacetField.put(c.getName() == null ? "" : c.getName(), c.getCount());
                }
                // The key is translated back through facetFieldMapping to the name the caller
                // requested.
                resultFacetFields.put(facetFieldMapping.get(f.getName()), resultFacetField);
            }
        }

        if (systemStatistic.create.logDebug())
        {
            systemStatistic.create.debug("Advanced search query", logging, null, null);
        }

        return result;
    }

    /**
     * Atomic updates are collected in a list held by the current Transaction. The first call
     * registers an after-commit handler that sends all of them with one add call and no commit.
     * The handler reads the solr field at the moment it runs.
     */
    @Override
    public void update(
            String uuid, Map<String, Object> rawChanges, Map<String, Object> setValues, Map<String, Object> addValues, Map<String, Object> remValues,
            Map<String, Number> incValues
    ) throws Exception
    {
        assert solr != null;

        String key = SolrIndexHandler.class.getName() + "_update";
        List<SolrInputDocument> updateDocs = (List) Transaction.get(key);

        if (updateDocs == null)
        {
            final List<SolrInputDocument> docs = updateDocs = new ArrayList<>();
            Transaction.put(key, updateDocs);

            Transaction.afterCommit(key, new Handler()
            {
                @Override
                public void run() throws Exception
                {
                    solr.add(docs);
                }
            });
        }

        updateDocs.add(SolrIndexer.updateDocument(uuid, rawChanges, setValues, addValues, remValues, incValues));
    }

    private AttributeInfo attributeInfo(SolrClient solr, String fieldName, Object value) throws SolrServerException, IOException
    {
        // String values need a known field type, otherwise IllegalArgumentException is thrown;
        // valdator_text fields become TEXT, other values keep their default type.
        if (value instanceof String)
        {
            String type = fieldType(solr, fieldName);
            if (type == null)
            {
                throw new IllegalArgumentException("Unknown field: " + fieldName + " (" + value + ")");
            }
            if ("valdator_text".equals(type))
            {
                return AttributeInfo.getFromObject(value, AttributeInfo.DataType.TEXT);
            }
        }

        return AttributeInfo.getFromObject(value);
    }

    /**
     * A miss reloads every field definition and replaces the shared map as a whole. Keys are
     * lower-cased when filled and when looked up.
     */
    private String fieldType(SolrClient solr, String fieldName) throws SolrServerException, IOException
    {
        String type = fieldTypes.get(fieldName.toLowerCase());

        if (type == null)
        {
            // All field definitions are fetched at once, and their names are lower-cased to match
            // the lookup.
            List<NamedList<String>> fields = (List<NamedList<String>>) (List) solr.request(new SchemaRequest.Fields()).get("fields");
            Map<String, String> newFieldTypes = new HashMap<>(fields.size());

            for (NamedList<String> fieldDef : fields)
            {
                newFieldTypes.put(fieldDef.get("name").toLowerCase(), fieldDef.get("type"));
            }

            // The new map is filled completely before it is assigned, so a reader sees either the
            // old map or the finished new one. A name that is still unknown after the reload leads
            // to another schema request on its next lookup.
            fieldTypes = newFieldTypes;
        }

        return fieldTypes.get(fieldName.toLowerCase());
    }

    /**
     * Flags derived from a schema field: multiValued from its definition, and stringField when its
     * type is valdator_string.
     */
    private static class FieldSchema
    {
        boolean multiValued;
        boolean stringField;
    }

    /**
     * Static map shared by all instances, keyed by the exact field name; unlike fieldTypes, the
     * keys are not lower-cased.
     */
    private static Map<String, FieldSchema> schema = new ConcurrentHashMap<String, FieldSchema>();

    /**
     * Adds or overwrites one entry per named field and never removes entries. A missing
     * multiValued flag counts as false.
     */
    private static void updateSchema(SolrClient solr) throws SolrServerException, IOException
    {
        SolrRequest request = new SchemaRequest.Fields();
        SchemaResponse.FieldsResponse response = (SchemaResponse.FieldsResponse) request.process(solr);

        for (Map<String, Object> entry : response.getFields())
        {
            String name = (String) entry.get("name");
            Boolean multiValued = (Boolean) entry.get("multiValued");
            String type = (String) entry.get("type");

            if (name != null)
            {
                FieldSchema fs = new FieldSchema();

                fs.multiValued = multiValued == null ? false : multiValued;
                fs.stringField = "valdator_string".equals(type);

                schema.put(name, fs);
            }
        }
    }

    /**
     * On a miss the whole schema is reloaded once; null means the field still does not exist.
     */
    private static FieldSchema getSchema(SolrClient solr, String field) throws SolrServerException, IOException
    {
        FieldSchema fs = schema.get(field);

        if (fs == null)
        {
            updateSchema(solr);
            fs = schema.get(field);
        }

        return fs;
    }

    /**
     * A multi-valued field sorts on name_first, a single-valued string field on name_ci, and any
     * other field on itself. A derived name must exist in the schema, or null is returned. Because
     * multiValued is checked first, a multi-valued string field gets _first.
     */
    private static String getSortField(SolrClient solr, String field) throws SolrServerException, IOException
    {
        FieldSchema fs = getSchema(solr, field);
        if (fs == null)
        {
            return null;
        }

        if (fs.multiValued)
        {
            field += "_first";
        }
        else if (fs.stringField)
        {
            field += "_ci";
        }
        else
        {
            return field;
        }

        if (getSchema(solr, field) == null)
        {
            return null;
        }

        return field;
    }

    /**
     * String fields facet on their case-sensitive _cs copy, or on nothing when that copy is
     * absent; other fields facet on themselves.
     */
    private static String getFacetField(SolrClient solr, String field) throws SolrServerException, IOException
    {
        FieldSchema fs = getSchema(solr, field);
        if (fs == null)
        {
            return null;
        }

        if (fs.stringField)
        {
            field += "_cs";
            if (getSchema(solr, field) == null)
            {
                return null;
            }
            else
            {
                return field;
            }
        }
        else
        {
            return field;
        }
    }

    /**
     * Soft commit without waiting, as in the non-transactional queue path; solr must already be
     * set.
     */
    @Override
    public void commit() throws Exception
    {
        solr.commit(false, false, true);
    }

    /**
     * Returns a client from SolrConnection without storing it in the solr field.
     */
    @Override
    public Object getHandle(SessionController sessionController) throws Exception
    {
        return SolrConnection.getConnection(sessionController);
    }

    @Override
    public String normalize(String text)
    {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * Escapes query special characters and whitespace, then removes the escape before spaces so
     * they still separate terms; for example, "a:b c" becomes "a\:b c".
     */
    @Override
    public String escape(String query)
    {
        return ClientUtils.escapeQueryChars(query).replace("\\ ", " ");
    }

    /**
     * In the pre phase, only the three object listener events are handled, which matches the
     * signals preIndex acts on. In the post phase, every other event is handled, so each event is
     * processed in exactly one phase.
     */
    @Override
    public boolean shouldIndex(boolean pre, String eventName)
    {
        if (pre)
        {
            return "createObjectListener".equals(eventName) ||
                    "updateObjectListener".equals(eventName) ||
                    "deleteObjectListener".equals(eventName);
        }
        else
        {
            return !"createObjectListener".equals(eventName) &&
                    !"updateObjectListener".equals(eventName) &&
                    !"deleteObjectListener".equals(eventName);
        }
    }
}
