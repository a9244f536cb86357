/*
 * Abstract search result list, giving its size, documents and ids by position.
 */
package valdator.searchengine.proxy;

public abstract class HitsProxy {
	public abstract int length() throws Exception;
	public abstract DocumentProxy doc(IndexSearcherProxy searcher,int no) throws Exception;
	public abstract int id(int no) throws Exception;
}
