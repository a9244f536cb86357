/*
 * Engine-neutral lock on a named index. getInstance picks the implementation from the search
 * engine configured for the session, and obtainLock must run before releaseLock on the same
 * instance.
 */
package valdator.searchengine.proxy;

import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.common.LuceneUtils;
import valdator.searchengine.proxy.lucene19.Lucene19LockProxy;
import valdator.searchengine.proxy.lucene4.Lucene4LockProxy;

public abstract class LockProxy {

	/**
	 * The engine name must equal one of the two literals exactly; any other value, such as a
	 * misspelled one, throws.
	 */
	public static LockProxy getInstance(SessionController sc) throws Exception {
		LockProxy lp;
		String searchEngine = LuceneUtils.getSearchEngine(sc);
		if (searchEngine.equals("lucene_1_9")) {
			lp = new Lucene19LockProxy();
		} else if (searchEngine.equals("lucene_4_8_1")) {
			lp = new Lucene4LockProxy();
		} else {
			throw new Exception("Given Lucene Version is not supported: " + searchEngine);
		}
		return lp;
	}

	public abstract void releaseLock() throws Exception;

	public abstract void obtainLock(SessionController sessionController, String indexName, String indexPath) throws Exception;

}
