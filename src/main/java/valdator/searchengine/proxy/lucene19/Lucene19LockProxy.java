/*
 * Lucene 1.9 lock proxy backed by an IndexDBLock; obtainLock creates and acquires the lock, and
 * releaseLock releases that same lock, so it must follow obtainLock.
 */
package valdator.searchengine.proxy.lucene19;

import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.lucene19.IndexDBLock;
import valdator.searchengine.proxy.LockProxy;

public class Lucene19LockProxy extends LockProxy {

	IndexDBLock lock;
	
	@Override
	public void releaseLock() throws Exception {
		lock.releaseLock();
	}

	@Override
	public void obtainLock(SessionController sessionController, String indexName, String indexPath) throws Exception {
		lock = new IndexDBLock(sessionController, indexName, indexPath);
		lock.obtainLock();
	}
	
}
