/*
 * Wraps a Lucene 1.9 document so callers read field values through DocumentProxy.
 */
package valdator.searchengine.proxy.lucene19;

import valdator.org.apache.lucene19.document.Document;
import valdator.searchengine.proxy.DocumentProxy;

public class Lucene19DocumentProxy extends DocumentProxy {
	private Document doc;
	
	public Lucene19DocumentProxy(Document doc) {
		this.doc = doc;
	}

	@Override
	public String get(String name) throws Exception {
		return doc.get(name);
	}

}
