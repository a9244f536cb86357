/*
 * Transaction rollback handler that decrements the shared Solr connection count and logs the new
 * value.
 */
package valdator.searchengine.solr;

import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.statistic.searchengine.SearchStatistic;

import org.apache.solr.client.solrj.impl.CloudSolrClient;

public class SolrRollbackTransactionHandler implements RoiTransactionHandler.SafeHandler {

  CloudSolrClient solr;

  public SolrRollbackTransactionHandler(CloudSolrClient solr) {
    this.solr = solr;
  }

  /**
   * Any exception is logged and not rethrown.
   */
  public void run() {
    try {
      SolrConnection.connectionCount -= 1;
      if (SearchStatistic.getInstance().logInfo()) SearchStatistic.getInstance().info("rollbacking from Solr: " + SolrConnection.connectionCount, null, null, null);
    } catch (Exception e) {
      SearchStatistic.getInstance().error("Error rollbacking in Solr", null, null, e);
    }
  }

}
