/*
 * Abstract searcher bound to a directory: open it with the session, run query strings into a
 * HitsProxy, list terms of a field, then close it.
 */
package valdator.searchengine.proxy;

import valdator.roi.ejb.common.SessionController;

import java.util.List;

public abstract class IndexSearcherProxy {
	public abstract void close() throws Exception;
	public abstract void open(SessionController sessionController, DirectoryProxy directory) throws Exception;
	public abstract HitsProxy search(SessionController sessionController, String queryString) throws Exception;
	public abstract List<String> getTerms(SessionController sessionController, String field, String query, int maxAmount) throws Exception;
}
