/*
 * Marks the newest audit entry of a transaction as its commit head just before commit.
 * AuditHelper.putToTransCache registers one instance per transaction through
 * Transaction.beforeCommit. It also appends the id of each audit entry it creates to a list stored
 * in the transaction cache under a key both classes share. run reads that list from last to first
 * and sets the commit-head flag on the first entry that loads, so at most one entry per
 * transaction gets it. If none loads, only a stack trace is printed.
 */
package valdator.agorumcoreaudit.ejb.common;

import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AuditCommitTransactionHandler implements RoiTransactionHandler.SafeHandler
{
    @Override
    public void run()
    {
        try
        {
            Map<String, Object> transCache = RoiTransactionHandler.getTransactionCache();
            String key = "LastAuditObject";
            if (transCache != null && transCache.containsKey(key))
            {
                List<Long> lastAuditObjects = (List<Long>) transCache.get(key);
                SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("AuditCommitTransactionHandler");
                boolean set = false;
                if (lastAuditObjects != null && lastAuditObjects.size()>0) {
                    // Reversing in place changes the cached list itself and puts the most recently
                    // created entry first.
                    Collections.<Long> reverse(lastAuditObjects);
                    for (Long id : lastAuditObjects)
                    {
                        try
                        {
                            ValdatorCoreAuditClientBean audit = (ValdatorCoreAuditClientBean) sc.getInternalObjectById(id);
                            audit.setIsCommitHead(true);
                            set = true;
                            break;
                        }
                        catch (Exception e)
                        {
                            // An id that cannot be loaded, or is not an audit entry, is skipped
                            // and the next older one is tried.
                            continue;
                        }
                    }
                    if (!set)
                    {
                        try
                        {
                            // The exception is thrown and caught at once only to print a stack
                            // trace that includes the transaction id; the commit goes on.
                            throw new Exception("Warning, no commitHead set for transaction: " + RoiTransactionHandler.getTransactionId());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace(); 
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Only unchecked exceptions can reach this point, so they can be rethrown without a
            // throws clause after being printed.
            throw e;
        }
    }
}
