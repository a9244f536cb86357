/*
 * Lucene 1.9 reader proxy: opens an IndexReader on the directory of a Lucene19DirectoryProxy,
 * deletes documents by exact term and closes.
 */
package valdator.searchengine.proxy.lucene19;

import valdator.org.apache.lucene19.index.IndexReader;
import valdator.org.apache.lucene19.index.Term;
import valdator.org.apache.lucene19.store.Directory;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.IndexReaderProxy;

public class Lucene19IndexReaderProxy extends IndexReaderProxy {

	IndexReader indexReader;

	@Override
	public void open(DirectoryProxy directoryProxy) throws Exception {
		// The cast needs a directory proxy of the same engine; a proxy of another engine throws
		// ClassCastException.
		Directory directory = ((Lucene19DirectoryProxy) directoryProxy).getDirectory();
		indexReader = IndexReader.open(directory);
	}

	@Override
	public void close() throws Exception {
		if (indexReader != null) {
			indexReader.close();
			// Clearing the field makes a second close call do nothing.
			indexReader = null;
		}
	}

	@Override
	public void deleteDocuments(String key, String value) throws Exception {
		Term term = new Term(key, value);
		// Removes every document whose field key holds exactly the term value; open must have been
		// called first.
		indexReader.deleteDocuments(term);
	}

	@Override
	public boolean supportsDeleteDocuments() {
		return true;
	}
	

}
