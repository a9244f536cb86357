/*
 * Runs after a transaction commits: calls the registered before-commit handlers in insertion
 * order, soft-commits Solr when enabled, then decrements the shared connection count. On failure
 * it logs and rethrows, skipping the decrement.
 */
package valdator.searchengine.solr;

import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.solr.client.solrj.impl.CloudSolrClient;

public class SolrCommitTransactionHandler implements RoiTransactionHandler.Handler {

    private final CloudSolrClient solr;

    private final boolean commit;

    private final boolean inClusterMode;

    private Map<String, RoiTransactionHandler.Handler> beforeCommit = new LinkedHashMap<>();

    public SolrCommitTransactionHandler(CloudSolrClient solr, boolean commit, boolean inClusterMode) {
        this.solr = solr;
        this.commit = commit;
        this.inClusterMode = inClusterMode;
    }

    @Override
    public void run() throws Exception {
        try {
            for (RoiTransactionHandler.Handler handler: beforeCommit.values()) {
                handler.run();
            }
            if (commit) {
                // Arguments are waitFlush false, waitSearcher false and softCommit true, so the
                // call returns without waiting for a new searcher.
                this.solr.commit(false, false, true);
            }
            SolrConnection.connectionCount--;
            if (IndexStatistic.getInstance().logDebug()) {
                IndexStatistic.getInstance().debug("commiting to Solr: " + SolrConnection.connectionCount, null, null);
            }
        } catch (Exception e) {
            IndexStatistic.getInstance().error("Error commiting to Solr", null, e);
            if (inClusterMode) {
            }
            throw e;
        }
    }

    /**
     * Reusing an ident replaces its handler but keeps its first position in the run order.
     */
    public void beforeCommit(String ident, RoiTransactionHandler.Handler handler) {
        this.beforeCommit.put(ident, handler);
    }

}
