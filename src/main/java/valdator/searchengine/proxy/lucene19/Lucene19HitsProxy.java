/*
 * Wraps Lucene 1.9 Hits so callers reach result count, documents and document ids by position
 * through HitsProxy.
 */
package valdator.searchengine.proxy.lucene19;

import valdator.org.apache.lucene19.document.Document;
import valdator.org.apache.lucene19.search.Hits;
import valdator.searchengine.proxy.DocumentProxy;
import valdator.searchengine.proxy.HitsProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;

public class Lucene19HitsProxy extends HitsProxy {
	
	private Hits hits;
	
	public Lucene19HitsProxy(Hits hits) {
		this.hits = hits;
	}

	@Override
	public int length() throws Exception {
		return hits.length();
	}

	/**
	 * Loads the stored document of the hit at position no, counted from 0 in the order the search
	 * sorted the results.
	 */
	@Override
	public DocumentProxy doc(IndexSearcherProxy searcher,int no) throws Exception {
		Document doc = hits.doc(no);
		Lucene19DocumentProxy docProxy = new Lucene19DocumentProxy(doc);
		return docProxy;
	}
	
	@Override
	public int id(int no) throws Exception {
		return hits.id(no);
	}
	
}
