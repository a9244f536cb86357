/*
 * Abstract reader over an index directory: open, delete documents by term, then close.
 */
package valdator.searchengine.proxy;

public abstract class IndexReaderProxy {
	public abstract void open(DirectoryProxy directory) throws Exception;
	public abstract void close() throws Exception;
	public abstract void deleteDocuments(String key,String value) throws Exception;
	public abstract boolean supportsDeleteDocuments();
}
