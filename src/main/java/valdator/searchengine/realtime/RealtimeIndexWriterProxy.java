/*
 * Writes through a Lucene IndexWriter, replacing every document whose ident field equals value
 * with the converted document in one updateDocument call, so each term value keeps a single copy.
 */
package valdator.searchengine.realtime;

import valdator.searchengine.proxy.LuceneDocument;
import valdator.searchengine.proxy.lucene4.Lucene4IndexWriterProxy;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

public class RealtimeIndexWriterProxy extends Lucene4IndexWriterProxy {

    public RealtimeIndexWriterProxy(IndexWriter writer) {
        super(writer);
    }

    @Override
    public void updateDocument(String ident, String value, LuceneDocument doc) throws Exception {
        indexWriter.updateDocument(new Term(ident, value), convert(doc));
    }

}
