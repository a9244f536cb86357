/*
 * Abstract index writer: open on a directory, optionally creating a new index, then add, update or
 * delete LuceneDocument entries, and close.
 */
package valdator.searchengine.proxy;

import valdator.roi.ejb.common.SessionController;

public abstract class IndexWriterProxy {
	public abstract void open(SessionController sessionController, DirectoryProxy directory, boolean create) throws Exception;
	public abstract void close() throws Exception;
	public abstract void addDocument(LuceneDocument doc) throws Exception;
	public abstract void updateDocument(String key, String value, LuceneDocument doc) throws Exception;
	public abstract void deleteDocuments(String key, String value) throws Exception;
}
