/*
 * Session bean that puts one index handler from IndexHelper in front of indexing, index
 * maintenance and search. Indexing reads queued object ids from three queue tables and passes them
 * to the handler, and it optimizes first when the static optimize flag is set. Searches are
 * limited by a shared counter guarded by RoiIndexSyncBean.syncer: waitForSearchSlot must succeed
 * before the handler is opened, and releaseSearchSlot must follow in a finally block. The handler
 * first rewrites each query; then deletion and ACL clauses are added, and the ${...} placeholders
 * are expanded in a fixed order before the query reaches the engine.
 */
package valdator.roi.lucene.ejb.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.WaitThread;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.IndexSearchInfoBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;
import valdator.roi.extendedsearch.SearchHandlerInterface;
import valdator.roi.lucene.ejb.common.LuceneResultBean;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.roi.searchengine.Functions;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineIndexSystemStatistic;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.roi.statistic.searchengine.SearchStatistic;
import valdator.roi.util.MetaDbSearchClassFilterBean;
import valdator.roi.util.MetaDbSearchClassFilterUtility;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RoiIndexEJB implements SessionBean {

    private static final long serialVersionUID = 1L;

    // Statistics sink for every handler opened for indexing, export, import, optimization, cleanup
    // and term listing. Search and advanced-search preparation use statisticHandlerSearch instead,
    // so the two kinds of activity are recorded separately.
    DocumentServiceSearchEngineIndexSystemStatistic statisticHandlerIndex = new DocumentServiceSearchEngineIndexSystemStatistic();

    DocumentServiceSearchEngineIndexSystemStatistic statisticHandlerSearch = new DocumentServiceSearchEngineIndexSystemStatistic();

    protected SessionContext context;

    // Static, so a request raised on any instance in the JVM is seen by the next buildIndex call
    // on any instance. buildIndex clears it before optimizing, so one raise leads to one
    // optimization run.
    public static boolean optimize = false;

    public void ejbCreate() {
    }

    @Override
    public void ejbRemove() {
    }

    @Override
    public void setSessionContext(SessionContext sc) {
        context = sc;
    }

    @Override
    public void ejbActivate() {
    }

    @Override
    public void ejbPassivate() {
    }

    // Opens a handler for this call only and closes it through try-with-resources. Ids are fetched
    // only when doIndexing allows indexing for the given queue table; otherwise null is returned.
    // On failure the error is logged and passed to ExceptionUtils.handleException, and null comes
    // back only if that call returns normally.
    @SuppressWarnings("unchecked")
    public List<IndexObjectHolder> getNextIdsForIndexing(SessionController sessionController, int maxDocuments,
        String indexName, String tableName, boolean inIndexMode) throws java.rmi.RemoteException, Exception {
        List<IndexObjectHolder> ids = null;
        try {

            try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
                if (indexHandler.doIndexing(sessionController, tableName)) {
                    ids = indexHandler.deleteOrGetIndexFromList(sessionController, maxDocuments, indexName, tableName,
                        inIndexMode);
                }
            }
        } catch (Exception e) {
            IndexStatistic.getInstance().error("Error in getNextIdsForIndexing", null, e);
            valdator.roi.ejb.common.ExceptionUtils.handleException(e);
        }
        return ids;
    }

    // Returns true when any pass reports that its queue still holds documents, which tells the
    // caller to call again. A pending optimization runs first, in its own handler and before the
    // amount check, so it happens even when nothing is to be indexed.
    public boolean buildIndex(SessionController sessionController, TextIndexAmountBean amountBean, String indexName)
        throws java.rmi.RemoteException, Exception {
        if (optimize) {
            optimize = false;
            if (IndexStatistic.getInstance().logInfo()) {
                IndexStatistic.getInstance().info("optimizing index", null, null, null);
            }
            long mili = System.currentTimeMillis();

            optimize(sessionController, indexName);
            if (IndexStatistic.getInstance().logInfo()) {
                IndexStatistic.getInstance()
                    .info("index optimization finished in: " + (System.currentTimeMillis() - mili), null, null, null);
            }
        }

        if (IndexStatistic.getInstance().logDebug()) {
            IndexStatistic.getInstance().debug("begin building index...", null, null, null);
        }

        boolean hasMoreToIndex = false;

        // An amount of zero or less ends the call before any handler is opened and returns false
        // without touching the queues.
        if (amountBean.getAllAmount() <= 0) {
            return hasMoreToIndex;
        }

        try {
            try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {

                // open index for writing
                indexHandler.openForIndexing(sessionController, indexName);

                // Where the write preparation happens depends on supportsIndexReaderDelete. It
                // comes before the queue collection when the handler reports no reader deletes,
                // and after it (further below) when it does. So the collection runs before writing
                // is prepared only for handlers that report reader deletes.
                if (!indexHandler.supportsIndexReaderDelete()) {
                    indexHandler.prepareWrite(sessionController, true);
                }

                // collect the ids of all three queue tables before building the index
                List<List<IndexObjectHolder>> idsToIndex = new ArrayList<List<IndexObjectHolder>>();
                idsToIndex.add(new ArrayList<IndexObjectHolder>());
                idsToIndex.add(new ArrayList<IndexObjectHolder>());
                idsToIndex.add(new ArrayList<IndexObjectHolder>());
                // Pass i maps to a queue table and a batch size: 0 gives "totextindex" with
                // getAmount0, 1 gives "totextindex1" with getAmount1, and 2 gives "totextindex2"
                // with getAmount2. All three lists are collected before any document is indexed.
                for (int i = 0; i < 3; i++) {
                    String tableName = "totextindex";
                    int maxDocuments = amountBean.getAmount0();

                    if (i > 0) {
                        tableName += i;
                    }

                    if (i == 1) {
                        maxDocuments = amountBean.getAmount1();
                    }

                    if (i == 2) {
                        maxDocuments = amountBean.getAmount2();
                    }

                    List<IndexObjectHolder> ids = indexHandler.deleteOrGetIndexFromList(sessionController,
                        maxDocuments, indexName, tableName, true);
                    // Replaces the empty list added above. A null from the handler is stored as it
                    // is, and the null check in the second loop skips it.
                    idsToIndex.set(i, ids);
                }

                if (indexHandler.supportsIndexReaderDelete()) {
                    indexHandler.prepareWrite(sessionController, true);
                }

                // Indexes passes 0 to 2 in order. A pass is skipped when its list is null or
                // empty, or when its configured amount is zero or negative. The pass number i and
                // its table name are forwarded to buildIndexFromList.
                for (int i = 0; i < 3; i++) {
                    if (idsToIndex.get(i) != null && idsToIndex.get(i).size() > 0) {
                        String tableName = "totextindex";
                        int maxDocuments = amountBean.getAmount0();
                        if (i == 1) {
                            maxDocuments = amountBean.getAmount1();
                        }

                        if (i == 2) {
                            maxDocuments = amountBean.getAmount2();
                        }

                        if (i > 0) {
                            tableName += i;
                        }

                        if (IndexStatistic.getInstance().logDebug()) {
                            IndexStatistic.getInstance()
                                .debug("Beginning pass " + i + ", amount: " + maxDocuments, null, null, null);
                        }

                        if (maxDocuments > 0) {
                            if (IndexStatistic.getInstance().logDebug()) {
                                IndexStatistic.getInstance()
                                    .debug("IDs to index: " + idsToIndex.get(i).size(), null, null, null);
                            }
                            indexHandler.buildIndexFromList(sessionController, idsToIndex.get(i), indexName, tableName,
                                i);

                            if (IndexStatistic.getInstance().logDebug()) {
                                IndexStatistic.getInstance().debug("End of pass " + i, null, null, null);
                            }

                            // hasMoreDocuments is asked after each pass. A true from any pass
                            // keeps hasMoreToIndex true for the whole call, even if later passes
                            // report false.
                            if (indexHandler.hasMoreDocuments()) {
                                hasMoreToIndex = true;
                            }
                        }
                    }
                }

                if (IndexStatistic.getInstance().logDebug()) {
                    IndexStatistic.getInstance()
                        .debug("End of index-building, hasMore? " + hasMoreToIndex, null, null, null);
                }
            }
        } catch (Exception e) {
            IndexStatistic.getInstance().error("Error in buildIndex", null, e);
            valdator.roi.ejb.common.ExceptionUtils.handleException(e);
        }
        return hasMoreToIndex;
    }

    // Export, import, closing the global search, optimization and cleanup each open a fresh
    // handler, delegate one call to it and close it again. None of them takes a search slot.
    public void exportIndex(SessionController sessionController, String indexName, boolean secondIndexSuffix)
        throws java.rmi.RemoteException, Exception {

        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
            indexHandler.exportIndex(sessionController, indexName, secondIndexSuffix);
        }
    }

    public void exportFsIndex(SessionController sessionController, boolean secondIndexSuffix)
        throws java.rmi.RemoteException, Exception {

        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
            indexHandler.exportFsIndex(sessionController, secondIndexSuffix);
        }
    }

    public void closeGlobalIndexSearch(SessionController sessionController) throws java.rmi.RemoteException, Exception {

        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
            indexHandler.closeGlobalIndexSearch();
        }
    }

    public void importIndex(SessionController sessionController, String indexName, boolean secondIndex)
        throws java.rmi.RemoteException, Exception {
        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
            indexHandler.importIndex(sessionController, indexName, secondIndex);
        }
    }

    public boolean optimize(SessionController sessionController, String indexName)
        throws java.rmi.RemoteException, Exception {
        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
            return indexHandler.optimize(sessionController, indexName);
        }
    }

    public void cleanup(SessionController sessionController) throws java.rmi.RemoteException, Exception {
        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
            indexHandler.cleanUp();
        }
    }

    // Lists the indexed terms of a field that start with prefix, up to maxAmount, under the same
    // search-slot limit as search. When no slot is obtained, handleException is called with the
    // SearchMaxWaitTimeExpired key and status 500.
    public java.util.List<String> getTerms(SessionController sessionController, String field, String prefix,
        int maxAmount) throws java.rmi.RemoteException, Exception {
        List<String> result = null;
        // The slot is taken before the try, so the finally can use search to release only a slot
        // that was actually acquired; the shared counter is never decremented for a request that
        // did not increment it.
        boolean search = waitForSearchSlot(sessionController);

        try {
            if (search) {
                try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
                    indexHandler.openForSearch(sessionController);
                    result = indexHandler.getTerms(sessionController, field, prefix, maxAmount);
                }
            } else {
                valdator.roi.ejb.common.ExceptionUtils.handleException("MaxWaitTime expired.",
                    "valdator.roi.remote.exception.SearchMaxWaitTimeExpired", 500);
            }
        } finally {
            if (search) {
                releaseSearchSlot(sessionController);
            }
        }
        return result;
    }

    // Returns a Vector of the getKey values of the engine hits, in engine order. With withInfo, an
    // IndexSearchInfoBean holding the total hit count comes first, at index 0.
    public Vector search(SessionController sessionController, String inQStr, int maxSearchResult, boolean withInfo)
        throws java.rmi.RemoteException, Exception {
        Vector vResult = new Vector();
        String qStr = inQStr;
        // These two empty-parenthesis queries return an empty vector at once, before any slot is
        // taken or any connection is opened.
        if (qStr.equals("()") || qStr.equals("(())")) {
            return vResult;
        }

        long time1 = System.currentTimeMillis();

        // The wait happens outside the try for the same reason as in getTerms: the finally block
        // releases only an acquired slot. The time spent waiting is logged at debug level.
        boolean search = waitForSearchSlot(sessionController);

        long waitTime = System.currentTimeMillis() - time1;
        if (SearchStatistic.getInstance().logDebug()) {
            SearchStatistic.getInstance().debug("Search: time waitForSearchSlot: " + waitTime, null, null, null);
        }
        try {
            if (search) {
                // The caller's limit is overwritten, so the engine is asked for all hits and
                // maxSearchResult never limits the result size.
                maxSearchResult = Integer.MAX_VALUE;

                if (qStr != null) {
                    // The connection is needed only for the ACL lookups in addAccessToQuery and is
                    // closed when the search completes.
                    ConnectionUtils cu = new ConnectionUtils(sessionController);

                    try (Connection conn = cu.getConnection()) {
                        long timeAll = System.currentTimeMillis();

                        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerSearch)) {
                            long time2 = System.currentTimeMillis();
                            indexHandler.openForSearch(sessionController);
                            if (SearchStatistic.getInstance().logDebug()) {
                                SearchStatistic.getInstance()
                                    .debug("Search: time openSearch: " + (System.currentTimeMillis() - time2), null,
                                        null, null);
                            }

                            // The search is counted only after the handler has opened
                            // successfully.
                            SearchStatistic.getInstance().count(1);

                            if (SearchStatistic.getInstance().logDebug()) {
                                SearchStatistic.getInstance().debug("raw query: " + qStr, null, null, null);
                            }
                            // The handler rewrites the raw query first; the ACL clauses and
                            // expanded placeholders are added afterwards, so the rewrite does not
                            // alter them.
                            qStr = indexHandler.changeQueryString(sessionController, qStr);

                            qStr = addAccessToQuery(sessionController, qStr, conn);
                            if (SearchStatistic.getInstance().logDebug()) {
                                SearchStatistic.getInstance().debug("complete query: " + qStr, null, null, null);
                            }
                            long time3 = System.currentTimeMillis();
                            List result = indexHandler.search(sessionController, qStr, maxSearchResult);
                            if (SearchStatistic.getInstance().logDebug()) {
                                SearchStatistic.getInstance()
                                    .debug("Search: raw search time: " + (System.currentTimeMillis() - time3), null,
                                        null, null);
                            }

                            long hitCount = indexHandler.getHitCount();
                            if (SearchStatistic.getInstance().logDebug()) {
                                SearchStatistic.getInstance()
                                    .debug("hit count from search engine: " + hitCount, null, null, null);
                            }
                            if (withInfo) {
                                IndexSearchInfoBean isib = new IndexSearchInfoBean();
                                isib.setSearchCount(hitCount);
                                vResult.insertElementAt(isib, 0);
                            }

                            for (int i = 0; i < result.size(); i++) {
                                // Each hit is cast to LuceneResultBean. A hit of another type
                                // raises a ClassCastException, which the catch below handles.
                                vResult.add(((LuceneResultBean) result.get(i)).getKey());
                            }
                        }
                        if (SearchStatistic.getInstance().logDebug()) {
                            SearchStatistic.getInstance()
                                .debug("complete search time: " + (System.currentTimeMillis() - timeAll), null, null,
                                    null);
                        }
                    } catch (Exception e) {
                        SearchStatistic.getInstance().error("Error in search", null, e);
                        valdator.roi.ejb.common.ExceptionUtils.handleException(e);
                    }

                }
            } else {
                valdator.roi.ejb.common.ExceptionUtils.handleException(
                    "MaxWaitTime expired (Query: '" + qStr + "').",
                    "valdator.roi.remote.exception.SearchMaxWaitTimeExpired", 500);
            }
        } finally {
            if (search) {
                releaseSearchSlot(sessionController);
            }
        }
        return vResult;
    }

    // Decrements the shared search counter under the same lock that waitForSearchSlot uses. It
    // must be called exactly once for each successful waitForSearchSlot.
    private void releaseSearchSlot(SessionController sessionController) {
        synchronized (RoiIndexSyncBean.syncer) {
            RoiIndexSyncBean.removeSearchCounter();
        }
    }

    // Polls for a free search slot and returns true only after it has incremented the shared
    // counter. The defaults are a total budget of 30000 ms, 100 ms between attempts and -1 for the
    // parallel limit; -1 means the limit is taken from RoiIndexSyncBean. Each MetaDb property is
    // read in its own try, so a missing or unparsable value resets only its own default.
    private boolean waitForSearchSlot(SessionController sessionController) {
        long maxWaitTime = 30000;
        long waitTime = 100;
        int maxSearchCounter = -1;

        try {
            MetaDb mdb = sessionController.getMetaDbInstance();
            try {
                String maxWaitTimeStr = mdb
                    .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxWaitTime")[0];
                maxWaitTime = new Long(maxWaitTimeStr).longValue();
            } catch (Throwable t) {
            }
            try {
                String waitTimeStr = mdb
                    .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/WaitTime")[0];
                waitTime = new Long(waitTimeStr).longValue();
            } catch (Throwable t) {
            }
            try {
                String max = mdb.getSimplePropertyValue(
                    "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxParalellSearch")[0];
                maxSearchCounter = new Integer(max).intValue();
            } catch (Throwable t) {
            }
        } catch (Throwable t) {
        }

        boolean search = false;

        // Each failed attempt sleeps waitTime and subtracts it from the budget. With 30000 and 100
        // there are at most 300 attempts before false is returned. A budget of zero or less skips
        // the loop and returns false without trying.
        while (!search && maxWaitTime > 0) {
            // The counter is read and incremented under one lock, so only one caller can take the
            // last free slot.
            synchronized (RoiIndexSyncBean.syncer) {
                if (SearchStatistic.getInstance().logDebug()) {
                    SearchStatistic.getInstance()
                        .debug("search stopped? " + RoiIndexSyncBean.getStopSearch(), null, null, null);
                }
                // While stopSearch is set, no slot is granted and the request keeps waiting until
                // its budget runs out.
                if (!RoiIndexSyncBean.getStopSearch()) {
                    // The limit from RoiIndexSyncBean is read on the first attempt that gets here
                    // and reused on later attempts.
                    if (maxSearchCounter == -1) {
                        maxSearchCounter = RoiIndexSyncBean.getMaxSearchCounter();
                    }

                    // A limit of 0 means unlimited parallel searches. Otherwise a slot is granted
                    // while the count is below the limit; with limit 4, a fifth search gets in
                    // only after one of the four running searches has released its slot.
                    if (RoiIndexSyncBean.getSearchCounter() < maxSearchCounter || maxSearchCounter == 0) {
                        RoiIndexSyncBean.addSearchCounter();
                        search = true;
                    }
                }
            }

            if (!search) {
                if (SearchStatistic.getInstance().logDebug()) {
                    SearchStatistic.getInstance().debug("Search Wait : " + maxWaitTime, null, null, null);
                }

                WaitThread wt = new WaitThread(waitTime);
                wt.doWait();
                maxWaitTime = maxWaitTime - waitTime;
            }
        }
        return search;

    }

    // Wraps the query in parentheses so that the appended AND clauses apply to the whole user
    // query and not just to its last term.
    private String addAccessToQuery(SessionController sessionController, String inQuery, Connection conn)
        throws Exception {
        String qStr = "(" + inQuery + ")";

        // hide objects deleted by other users
        qStr += " AND (deletor:0 OR deletor:" + sessionController.getLoginUser().getId() + ") ";

        // Non-admin users see an object when they own it and it is not under the "Private" ACL,
        // when it carries an ACL their role may access, or when they own it under "Private".
        // Example with user 42, private ACL 3 and role ACLs [3, 8, 9]: " AND (((owner:42 NOT
        // acl:3) OR (acl:8 OR acl:9)) OR (owner:42 AND acl:3))".
        if (sessionController.isAdminEnabled() == false) {
            // access-control here
            AccessControlListObjectClientBean privateAcl = sessionController.getAclByName("Private");

            Long privateAclId = privateAcl.getId().longValue();

            List<Long> userAcl = getUserAcls(sessionController, conn);

            Long ownerId = sessionController.getLoginUser().getId().longValue();

            String accessCheck = " AND (((owner:" + ownerId + " NOT acl:" + privateAclId + ")";

            int len = userAcl.size();
            if (len > 0) {
                accessCheck += " OR (";

                // skip privacy acl - already done above
                String orString = "";
                for (Long acl : userAcl) {
                    // The private ACL is left out of the OR group because the two owner clauses
                    // already cover it.
                    if (!acl.equals(privateAclId)) {
                        accessCheck += orString + "acl:" + acl;
                        orString = " OR ";
                    }
                }
                accessCheck += ")";
            }

            // end acl okay
            accessCheck += ")";

            accessCheck += " OR (owner:" + ownerId + " AND acl:" + privateAclId + ")";

            accessCheck += ")";

            qStr += accessCheck;
        } else {
            // An admin session that is not the main admin loses objects under ACLs revoked for it,
            // except objects it owns. The main admin gets no ACL clause. Example with user 42 and
            // revoked ACLs [5, 6]: " (owner:42 OR (allfields:acl NOT acl:(5 OR 6) NOT owner:42))".
            // When nothing is revoked, no clause is added.
            if (sessionController.isMainAdmin() == false && sessionController.isAdminEnabled()) {
                // exclude all admin-revoked acls for this user
                List<Long> userAcl = getAdminRevokedAcls(sessionController, conn);

                Long ownerId = sessionController.getLoginUser().getId().longValue();

                if (!userAcl.isEmpty()) {
                    String accessCheck = " (owner:" + ownerId + " OR (allfields:acl NOT acl:(";
                    String colon = "";
                    for (Long aclId : userAcl) {
                        accessCheck += colon + "" + aclId;
                        colon = " OR ";
                    }
                    accessCheck += ") NOT owner:" + ownerId + "))";
                    qStr += accessCheck;
                }
            }
        }

        // Placeholder expansion runs on the complete query, including the clauses appended above.
        qStr = replaceAllPlaceHolders(qStr, sessionController);

        return qStr;
    }

    // Expands ${...} placeholders in a fixed order: generic Functions first, then USERID,
    // FOLDERPATH, classfilter, UUID, CLASSID, ACTDATE, ACTDATETIME and finally SEARCHHANDLER. Each
    // pass returns a new string for the next pass to scan, so text produced by an earlier pass can
    // be expanded by a later one.
    public static String replaceAllPlaceHolders(String inQuery, SessionController sessionController) throws Exception {
        String qStr = inQuery;

        qStr = replaceFunctions(qStr, sessionController);
        qStr = replaceUserId(qStr, sessionController);
        qStr = replacePath(qStr, sessionController);
        qStr = replaceClassFilter(qStr, sessionController);
        qStr = replaceUUID(qStr, sessionController);
        qStr = replaceClassId(qStr, sessionController);
        qStr = replaceDate(qStr, sessionController);
        qStr = replaceDateTime(qStr, sessionController);
        qStr = replaceSearchHandlers(qStr, sessionController);

        return qStr;
    }

    // Finds "${name}" or "${name:params}" and replaces each one whose name Functions.get resolves
    // with the result of apply; params is null when there is no colon. For example, "${F:a:b}"
    // splits at the first colon into name "F" and params "a:b". After a replacement the scan
    // resumes at the same index, so placeholders produced by the function are expanded too. An
    // unresolved name moves the scan one character on and leaves that placeholder for the later
    // passes.
    private static String replaceFunctions(String inQuery, SessionController sessionController) throws Exception {
        String query = inQuery;
        int start = 0;
        for (;;) {
            int i = query.indexOf("${", start);
            if (i < 0)
                break;
            int j = query.indexOf("}", i);
            // With no closing brace after "${", indexOf returns -1, which is below i. The scan
            // then stops and leaves the rest of the query unchanged.
            if (j < i)
                break;
            String name = query.substring(i + 2, j);
            String params = null;
            int k = name.indexOf(":");
            if (k >= 0) {
                params = name.substring(k + 1);
                name = name.substring(0, k);
            }

            Functions.Function function = Functions.get(name);
            if (function != null) {
                query = query.substring(0, i) + function.apply(sessionController, params) + query.substring(j + 1);
                start = i;
            } else {
                start = i + 1;
            }
        }
        return query;
    }

    // Replaces each "${USERID:name}" with the id of the named user and "${USERID:}" with the login
    // user's id; a name that cannot be resolved gives 0. For example, "owner:${USERID:}" becomes
    // "owner:" followed by the login id. Each placeholder needs a closing brace after its colon,
    // or substring throws StringIndexOutOfBoundsException.
    public static String replaceUserId(String inQuery, SessionController sessionController) throws Exception {
        int p1 = -1;
        String qStr = inQuery;
        while ((p1 = qStr.indexOf("${USERID:")) != -1) {
            String pre = qStr.substring(0, p1);
            String post = qStr.substring(p1);
            int p2 = post.indexOf(":");
            int p3 = post.indexOf("}");
            String userId = post.substring(p2 + 1, p3);
            post = post.substring(p3 + 1);
            long lUserId = 0;
            if (userId.length() > 0) {
                try {
                    lUserId = sessionController.getUserByName(userId).getId();
                } catch (Exception e) {
                    // ignore the user
                }
            } else {
                lUserId = sessionController.getLoginUserId();
            }
            qStr = pre + lUserId + post;
        }
        return qStr;
    }

    // Replaces each "${FOLDERPATH:path}" with the id of the global object at that path. An empty
    // path or a failed lookup inserts -1.
    public static String replacePath(String inQuery, SessionController sessionController) throws Exception {

        int p1 = -1;
        String qStr = inQuery;
        while ((p1 = qStr.indexOf("${FOLDERPATH:")) != -1) {
            String pre = qStr.substring(0, p1);
            String post = qStr.substring(p1);
            int p2 = post.indexOf(":");
            int p3 = post.indexOf("}");
            String path = post.substring(p2 + 1, p3);
            post = post.substring(p3 + 1);
            long objId = -1;
            if (path.length() > 0) {
                try {
                    objId = sessionController.findGlobalObjectByPath(path).getId();
                } catch (Exception e) {
                    // Kein Problem ==> dann kommt in der Suche einfach nichts raus!
                }
            }
            qStr = pre + objId + post;
        }
        return qStr;
    }

    // Expands "${SEARCHHANDLER:name;[k1=v1;k2=v2]}" by creating the class configured under the
    // MetaDb key .../searchhandler/name/Class and inserting its getReplaceQuery result. The name
    // runs up to the first ';'. The block between the first '[' and the first ']' is split on ';',
    // and each entry is split at its first '='. For example, "${SEARCHHANDLER:h;[a=1;b=x=y]}"
    // gives handler "h" with parameters a to "1" and b to "x=y".
    public static String replaceSearchHandlers(String inQuery, SessionController sessionController) throws Exception {
        int p1 = -1;
        String qStr = inQuery;
        while ((p1 = qStr.indexOf("${SEARCHHANDLER:")) != -1) {
            String pre = qStr.substring(0, p1);
            String post = qStr.substring(p1);
            int p2 = post.indexOf(":");
            int p3 = post.indexOf(";");
            int p4 = post.indexOf("[");
            int p5 = post.indexOf("]");
            int p6 = post.indexOf("}");
            String searchHandler = post.substring(p2 + 1, p3);
            String[] parameterArray = post.substring(p4 + 1, p5).split(";");
            Map<String, Object> parameters = new HashMap<String, Object>();
            for (String param : parameterArray) {
                int pOfEqual = param.indexOf("=");
                String paramName = param.substring(0, pOfEqual);
                String paramValue = param.substring(pOfEqual + 1);
                parameters.put(paramName, paramValue);
            }
            post = post.substring(p6 + 1);
            String metaDbKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/searchhandler/" + searchHandler;
            MetaDb metaDb = sessionController.getMetaDbInstance();
            String className = null;
            Map<String, String> extraParams = null;
            try {
                className = metaDb.getSimplePropertyValue(metaDbKey + "/Class")[0];
                extraParams = metaDb.getParameterHash(metaDbKey);
            } catch (Exception ignored) {
            }
            // A missing class name or parameter hash, including any error while reading them,
            // stops the whole expansion with an exception that names the handler. Each placeholder
            // gets a new handler instance, created through the no-argument constructor.
            if (className != null && extraParams != null) {
                Class<?> queryClass = Class.forName(className);
                SearchHandlerInterface searchHandlerObj = (SearchHandlerInterface) queryClass.newInstance();
                String replacedString = searchHandlerObj.getReplaceQuery(parameters, (Hashtable) extraParams,
                    sessionController, metaDbKey);
                qStr = (pre + replacedString + post);
            } else {
                throw new Exception("Search handler not configured: " + searchHandler);
            }
        }
        return qStr;
    }

    // Replaces each "${CLASSID:name}" with the id of the class object found by the upper-cased
    // name, so "${CLASSID:invoice}" looks up "INVOICE". An empty name, an unknown class or a
    // failed lookup all give 1.
    public static String replaceClassId(String inQuery, SessionController sessionController) throws Exception {

		int p1 = -1;
		String qStr = inQuery;
		while ((p1 = qStr.indexOf("${CLASSID:")) != -1) {
			String pre = qStr.substring(0, p1);
			String post = qStr.substring(p1);
			int p2 = post.indexOf(":");
			int p3 = post.indexOf("}");
			String classId = post.substring(p2 + 1, p3);
			post = post.substring(p3 + 1);
			long lClassId = 1L;
			if (classId.length() > 0) {
				try {
					ClassObjectClientBean co = sessionController.getClassObject(classId.toUpperCase());
					lClassId = (co != null) ? co.getId().longValue() : 1L;
				} catch (Exception e) {
					// basisklasse
				}
			}
			qStr = pre + lClassId + post;
		}
		return qStr;
	}

    // Replaces each "${UUID:value}" with the id of the global object that has that UUID, or with 1
    // when the lookup returns null. The value starts at -1 before any lookup.
    public static String replaceUUID(String inQuery, SessionController sessionController) throws Exception {

        int p1 = -1;
        String qStr = inQuery;
        long lObjId = -1;
        while ((p1 = qStr.indexOf("${UUID:")) != -1) {
            String pre = qStr.substring(0, p1);
            String post = qStr.substring(p1);
            int p2 = post.indexOf(":");
            int p3 = post.indexOf("}");
            String uuid = post.substring(p2 + 1, p3);
            post = post.substring(p3 + 1);
            if (uuid.length() > 0) {
                try {
                    GlobalObjectClientBean go = sessionController.getGlobalObjectByUUID(uuid);
                    lObjId = (go != null) ? go.getId().longValue() : 1L;
                } catch (Exception e) {
                }
            }
            qStr = pre + lObjId + post;
        }
        return qStr;
    }

    // Replaces each "${classfilter:path}" with a clause over the class ids configured under that
    // MetaDb path; for example, ids 5, 7 and 9 give "classid:(5 OR 7 OR 9)". A path with no
    // configured classes is replaced by an empty string. The text to replace is rebuilt from the
    // extracted path.
    public static String replaceClassFilter(String inQuery, SessionController sessionController) throws Exception {
        String query = inQuery;
        String metaDbPath = "";
        int pos1 = 0;
        StringUtils su = new StringUtils();
        MetaDbSearchClassFilterUtility metaDbSearchClassFilterUtility = null;

        metaDbSearchClassFilterUtility = new MetaDbSearchClassFilterUtility(sessionController);

        List<MetaDbSearchClassFilterBean> searchClasses;
        while ((metaDbPath = su.getStringFrommTrenner(query, "${classfilter:", "}", pos1)) != null) {

            String replaceString = "${classfilter:" + metaDbPath + "}";
            String classID = "";
            searchClasses = metaDbSearchClassFilterUtility.getMetaDbSearchClassFilters(metaDbPath);
            MetaDbSearchClassFilterBean mdbSearchClassFilterBean;
            int size = searchClasses.size();
            if (size > 0) {
                classID = "classid:(";
                // Every id but the last gets " OR " appended, and the last one closes the
                // parenthesis, so a single id gives "classid:(5)".
                for (int i = 0; i < size - 1; i++) {
                    mdbSearchClassFilterBean = searchClasses.get(i);
                    classID += mdbSearchClassFilterBean.getClassId() + " OR ";
                }
                mdbSearchClassFilterBean = searchClasses.get(size - 1);
                classID += mdbSearchClassFilterBean.getClassId() + ")";
            }

            query = su.strReplace(query, replaceString, classID);
            pos1++;
        }

        return query;
    }

    // Replaces each "${ACTDATE:n}" with the current date moved by n days, formatted yyyyMMdd. An
    // empty n means today, and a non-numeric n throws NumberFormatException. The offset is
    // computed in long arithmetic because idays is a long; for example, n = 2 adds 172800000 ms,
    // and negative values move backwards.
    public static String replaceDate(String inQuery, SessionController sessionController) throws Exception {
        int p1 = -1;
        String qStr = inQuery;
        while ((p1 = qStr.indexOf("${ACTDATE:")) != -1) {
            String pre = qStr.substring(0, p1);
            String post = qStr.substring(p1);
            int p2 = post.indexOf(":");
            int p3 = post.indexOf("}");
            String days = post.substring(p2 + 1, p3);
            post = post.substring(p3 + 1);
            long idays = 0;
            if (days.length() > 0) {
                idays = Long.parseLong(days);
            }
            Date now = new Date();
            Date nd = new Date(now.getTime() + (idays * 24 * 60 * 60 * 1000));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            qStr = pre + sdf.format(nd) + post;
        }
        return qStr;
    }

    // Works like replaceDate, but with an offset in seconds and the format yyyyMMddHHmmss; for
    // example, "${ACTDATETIME:-90}" subtracts 90000 ms from the current time. SimpleDateFormat
    // here formats in the JVM's default time zone.
    public static String replaceDateTime(String inQuery, SessionController sessionController) throws Exception {
        int p1 = -1;
        String qStr = inQuery;
        while ((p1 = qStr.indexOf("${ACTDATETIME:")) != -1) {
            String pre = qStr.substring(0, p1);
            String post = qStr.substring(p1);
            int p2 = post.indexOf(":");
            int p3 = post.indexOf("}");
            String seconds = post.substring(p2 + 1, p3);
            post = post.substring(p3 + 1);
            long iseconds = 0;
            if (seconds.length() > 0) {
                iseconds = Long.parseLong(seconds);
            }
            Date now = new Date();

            Date nd = new Date(now.getTime() + (iseconds * 1000));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            qStr = pre + sdf.format(nd) + post;
        }
        return qStr;
    }

    // Loads the ACL ids the session's role may access, using the database-specific SQL from
    // DatabaseInterface, with the role id bound to both of its parameters. An empty result makes
    // addAccessToQuery leave out the OR group.
    private List<Long> getUserAcls(SessionController sessionController, Connection conn)
        throws java.rmi.RemoteException, Exception {
        List<Long> result = new ArrayList<Long>();

        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface di = du.getDatabaseInterfaceImpl();

        try (PreparedStatement pstmt = conn.prepareStatement(di.getObjectAccessSelectAclId())) {

            long roleId = sessionController.getRole().getId();
            pstmt.setLong(1, roleId);
            pstmt.setLong(2, roleId);

            try (ResultSet rs = pstmt.executeQuery();) {
                while (rs.next()) {
                    result.add(rs.getLong(1));
                }
            }
        }

        return result;
    }

    // Loads the revoked ACL ids, binding the session role id to the single parameter. The group by
    // returns each ACL id once, even when it is revoked several times.
    private List<Long> getAdminRevokedAcls(SessionController sessionController, Connection conn)
        throws java.rmi.RemoteException, Exception {
        List<Long> result = new ArrayList<Long>();

        String sql = "select ACLID from ACLADMINREVOKE where USERID=? group by ACLID";
        try (PreparedStatement pstmt = conn.prepareStatement(sql);) {

            long roleId = sessionController.getRole().getId();
            pstmt.setLong(1, roleId);

            try (ResultSet rs = pstmt.executeQuery();) {
                while (rs.next()) {
                    result.add(rs.getLong(1));
                }
            }
        }

        return result;
    }

    // Builds an AdvancedSearchQuery the way search builds its query: the handler rewrites it, then
    // the access clauses and placeholders are added. Unlike search, it takes no search slot and
    // runs no search. The handler is passed into the result together with the rewritten query, and
    // an error in the access step is passed to handleException.
    public AdvancedSearchQuery prepareAdvancedSearch(SessionController sessionController, String rawQuery)
        throws Exception {
        IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerSearch);
        String query = indexHandler.changeQueryString(sessionController, rawQuery);

        try {
            try (Connection conn = new ConnectionUtils().getConnection()) {
                query = addAccessToQuery(sessionController, query, conn);
            }
        } catch (Exception e) {
            valdator.roi.ejb.common.ExceptionUtils.handleException(e);
        }

        return new AdvancedSearchQuery(sessionController, indexHandler, query);
    }
}
