/*
 * Wraps a Lucene Document so callers of the DocumentProxy API can read stored field values by
 * name.
 */
package valdator.searchengine.proxy.lucene4;

import valdator.searchengine.proxy.DocumentProxy;

import org.apache.lucene.document.Document;

public class Lucene4DocumentProxy extends DocumentProxy {

    private Document doc;
    
    public Lucene4DocumentProxy(Document doc)
    {
        this.doc = doc;
    }
    
    @Override
    public String get(String name) throws Exception {
        return doc.get(name);
    }
}
