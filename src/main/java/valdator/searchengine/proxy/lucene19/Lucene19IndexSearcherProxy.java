/*
 * Lucene 1.9 searcher proxy. open sets the global BooleanQuery clause limit from MetaDb and binds
 * an IndexSearcher to the proxy's directory; search parses a query string and returns the hits
 * wrapped in a HitsProxy, newest documents first.
 */
package valdator.searchengine.proxy.lucene19;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.org.apache.lucene19.analysis.Analyzer;
import valdator.org.apache.lucene19.queryParser.QueryParser;
import valdator.org.apache.lucene19.search.BooleanQuery;
import valdator.org.apache.lucene19.search.Hits;
import valdator.org.apache.lucene19.search.IndexSearcher;
import valdator.org.apache.lucene19.search.Query;
import valdator.org.apache.lucene19.search.Sort;
import valdator.org.apache.lucene19.search.SortField;
import valdator.org.apache.lucene19.store.Directory;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.lucene19.ValdatorAnalyzer;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.HitsProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;

import java.util.List;

public class Lucene19IndexSearcherProxy extends IndexSearcherProxy{

	IndexSearcher indexSearcher;
	
	@Override
	public void open(SessionController sessionController, DirectoryProxy directoryProxy) throws Exception {
		MetaDb metaDb = sessionController.getMetaDbInstance();
		String key = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxClauseCount";
		// Unlike the highlighting settings this property has no default; a missing key or
		// non-numeric value makes open fail before any searcher exists.
		int maxClauseCount = Integer.parseInt(metaDb.getSimplePropertyValue(key)[0]);
		// The clause limit is static in Lucene, so it applies to every query in this Lucene copy,
		// not just this searcher; wildcard queries expanding to more clauses than this fail.
		BooleanQuery.setMaxClauseCount(maxClauseCount);
		
		Directory directory = ((Lucene19DirectoryProxy) directoryProxy).getDirectory();
		indexSearcher = new IndexSearcher(directory);
	}

	@Override
	public void close() throws Exception {
		if ( indexSearcher != null ) {
			indexSearcher.close();
			indexSearcher = null;
		}
	}

	@Override
	public HitsProxy search(SessionController sessionController, String queryString) throws Exception {
		Query query = null;
		
		try {
			Analyzer analyzer = ValdatorAnalyzer.getAnalyzer(sessionController);
			QueryParser qp = new QueryParser("content", analyzer);
			qp.setDefaultOperator(QueryParser.AND_OPERATOR);
			// Parse errors are passed to ExceptionUtils.handleException rather than thrown from
			// here directly.
			query = qp.parse(queryString);
		} catch (Throwable t) {
			ExceptionUtils.handleException(t);
		}
		
		// Sorting by document number in reverse puts the most recently added documents first, e.g.
		// doc ids 0, 1, 2 come back as 2, 1, 0, instead of ordering by score.
		Sort reverseIndexOrder = new Sort(new SortField(null, SortField.DOC, true));
		Hits hits = indexSearcher.search(query, reverseIndexOrder);
		Lucene19HitsProxy hitsProxy = new Lucene19HitsProxy(hits);
		return hitsProxy;
	}

	@Override
	public List<String> getTerms(SessionController sessionController, String field, String query, int maxAmount) throws Exception {
		ExceptionUtils.handleException("Function not implemented in lucene 1.9, use lucene 4", "valdator.roi.remote.exception.NotImplemented", 3);
		return null;
	}
	
}
