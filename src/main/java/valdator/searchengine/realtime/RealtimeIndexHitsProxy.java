/*
 * Serves an already merged list of documents as hits: doc ignores the searcher and reads by
 * position, and id returns -1 because entries come from two indexes and share no document number.
 */
package valdator.searchengine.realtime;

import valdator.searchengine.proxy.DocumentProxy;
import valdator.searchengine.proxy.HitsProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;

import java.util.List;

public class RealtimeIndexHitsProxy extends HitsProxy {

    private final List<DocumentProxy> documents;

    public RealtimeIndexHitsProxy(List<DocumentProxy> documents) {
        this.documents = documents;
    }

    @Override
    public int length() throws Exception {
        return documents.size();
    }

    @Override
    public DocumentProxy doc(IndexSearcherProxy searcher, int number) throws Exception {
        return documents.get(number);
    }

    @Override
    public int id(int number) throws Exception {
        return -1;
    }

}
