/*
 * Holds one CloudSolrClient for the process and ties it to the current transaction. The first
 * getConnection in a transaction registers a commit handler and a rollback handler and increments
 * connectionCount, which the commit handler decrements; later calls in that transaction only
 * return the client. beforeCommit attaches work to that commit handler.
 */
package valdator.searchengine.solr;

import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.IndexStatistic;

import org.apache.solr.client.solrj.impl.CloudSolrClient;

public class SolrConnection {

    public static long connectionCount = 0;

    public static CloudSolrClient cachedConnection;

    private static final String COMMIT_HANDLER = SolrCommitTransactionHandler.class.getName();

    public static CloudSolrClient getConnection(SessionController sessionController) throws Exception {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        if (rth == null)  {
            // Outside a transaction no handlers are registered, and the cached field is returned
            // rather than the call's result.
            getDirectConnection(sessionController);
            return cachedConnection;
        }
        if (rth.get(COMMIT_HANDLER) == null) {
            getDirectConnection(sessionController);
            // Solr is committed after the transaction only when realtime indexing is on.
            SolrCommitTransactionHandler commitHandler = new SolrCommitTransactionHandler(cachedConnection, /* commit */ IndexHelper.doRealtimeIndex(), sessionController.isInClusterMode());
            Transaction.afterCommit(COMMIT_HANDLER, commitHandler);
            rth.put(COMMIT_HANDLER, commitHandler);
            Transaction.beforeRollback("SolrBeforeRollback", new SolrRollbackTransactionHandler(cachedConnection));
            connectionCount++;
        }
        return cachedConnection;
    }

    public static void beforeCommit(String ident, RoiTransactionHandler.Handler handler) {
        // Needs a prior getConnection in the same thread transaction, which stores the handler
        // this lookup reads.
        SolrCommitTransactionHandler commitHandler = (SolrCommitTransactionHandler)RoiTransactionHandler.getThreadTransaction().get(COMMIT_HANDLER);
        commitHandler.beforeCommit(ident, handler);
    }

    private static CloudSolrClient getDirectConnection(SessionController sessionController) throws Exception {
    	// Read before the try so the error message can report both settings.
    	String zkHostString = MetaDbSuperCache.getSimplePropertyValue(sessionController, "MAIN_MODULE_MANAGEMENT/textindexservice/control/solr/ZooKeeperHosts");
    	String coll = MetaDbSuperCache.getSimplePropertyValue(sessionController, "MAIN_MODULE_MANAGEMENT/textindexservice/control/solr/DefaultCollection");
        try {
            if (cachedConnection != null) {
                return cachedConnection;
            }
            // disable SASL for the ZooKeeper client
            System.setProperty("zookeeper.sasl.client", "false");
            if (zkHostString == null) throw new Exception("No ZooKeeperHosts defined in MetaDb!");
            // The client is created before the collection check, so a missing collection makes the
            // catch close it.
            cachedConnection = new CloudSolrClient(zkHostString);
            if (coll == null) throw new Exception("No DefaultCollection defined in MetaDb!");
            cachedConnection.setDefaultCollection(coll);
            return cachedConnection;
        } catch (Exception e) {
            IndexStatistic.getInstance().error("Error connecting to Solr, please check your MetaDb settings: ZooKeeperHosts, DefaultCollection. "
            		+ "And make sure, that Solr is running on: " + zkHostString + ", collection=" + coll , null, e);
            if (cachedConnection != null) {
                try {
                    cachedConnection.close();
                } catch (Exception e1) {
                    // nop
                }
            }
            // Clearing the cache makes the next call build a fresh connection instead of reusing a
            // failed one.
            cachedConnection = null;
            throw e;
        }
    }

}
