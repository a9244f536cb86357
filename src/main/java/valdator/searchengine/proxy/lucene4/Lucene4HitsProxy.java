/*
 * Adapts an array of Lucene ScoreDoc hits to the HitsProxy API, giving the hit count, each hit's
 * internal document id, and the stored document loaded through the searcher.
 */
package valdator.searchengine.proxy.lucene4;

import valdator.searchengine.proxy.DocumentProxy;
import valdator.searchengine.proxy.HitsProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.ScoreDoc;

public class Lucene4HitsProxy extends HitsProxy
{
    private ScoreDoc[] hits;
    
    public Lucene4HitsProxy(ScoreDoc[] hits)
    {
        this.hits = hits;
    }
    
    @Override
    public int length() throws Exception
    {
        return hits.length;
    }

    @Override
    public DocumentProxy doc(IndexSearcherProxy searcher, int number) throws Exception
    {
        // The cast requires a Lucene4IndexSearcherProxy; doc ids resolve against that searcher's
        // reader.
        Document doc = (((Lucene4IndexSearcherProxy)searcher).doc(hits[number].doc));
        Lucene4DocumentProxy docProxy = new Lucene4DocumentProxy(doc);
        
        return docProxy;
    }
            
    @Override
    public int id(int number) throws Exception
    {
        return hits[number].doc;
    }
}
