/*
 * Wraps an IndexDBLock for one named index; obtainLock must run before releaseLock, which releases
 * the lock that obtainLock created.
 */
package valdator.searchengine.proxy.lucene4;

import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.lucene4.IndexDBLock;
import valdator.searchengine.proxy.LockProxy;

public class Lucene4LockProxy extends LockProxy
{
    IndexDBLock lock;
    
    @Override
    public void releaseLock() throws Exception
    {
        lock.releaseLock();
    }

    @Override
    public void obtainLock(SessionController sessionController, String indexName, String lockFile) throws Exception
    {
        // Each call replaces the held lock reference.
        lock = new IndexDBLock(sessionController, indexName, lockFile, "aclock");
        lock.obtainLock();
    }
}
