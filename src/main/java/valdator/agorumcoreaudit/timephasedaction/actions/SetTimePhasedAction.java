/*
 * Applies a time phased action to the objects in a folder that were created or updated since the
 * last run, working through an admin session. invoke reads the action's parameters and loads the
 * folder's last time stamp from the meta DB parameters. It passes that stamp to findTPAItems, then
 * writes the returned stamp back inside a transaction. findTPAItems first retries objects whose
 * earlier setAction call returned false, then applies setAction to each create or update found by
 * a ContentChangeThread. Objects that still fail are kept in a per-folder queue that remember,
 * forget and getRemembered all share.
 */
package valdator.agorumcoreaudit.timephasedaction.actions;

import valdator.agorumcoreaudit.common.AuditInfoBean;
import valdator.agorumcoreaudit.common.ContentChangeThread;
import valdator.commons.logging.Log;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SetTimePhasedAction extends valdator.roi.timephasedaction.actions.SetTimePhasedAction {
    
    /**
     * Prefix of the queue ident; with the folder id appended, each folder gets its own queue, e.g.
     * folder 42 uses "SetTimePhasedAction_42".
     */
    private static final String QUEUE_IDENT = "SetTimePhasedAction";

    @Override
    public void invoke(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean clientBean, String action) throws Exception {
        
        SessionController sessionController2 = SessionControllerAdmin.getSessionControllerAdmin("TimePhasedAction_AuditStatus");
        // The audit state is set before the object is loaded again, so later reads and writes
        // through this session carry it.
        sessionController2.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
        // Loads the object again through the admin session; if it is not found, clientBean becomes
        // null and the check below returns.
        clientBean = sessionController2.getGlobalObjectById(clientBean.getId());
        // The finally block clears isRunning on every exit, including the early returns and
        // exceptions.
        try {
            
            if (clientBean == null || action == null)
                return;
            
            // get the parameter
            timePhasedAction = getMethodParameter(sessionController2,
              "TimePhasedAction", action);
            
            if(shouldRun(stat, sessionController2, clientBean, action)){
                
                // check if correct parameters are given
                
                timeOffset = getMethodParameter(sessionController2,
                  "TimeOffset", action);
                
                timeOffsetUnit = getMethodParameter(sessionController2,
                    "TimeOffsetUnit", action);

                timeReferenceAttribute = getMethodParameter(sessionController2,
                    "TimeReferenceAttribute", action);
                
                setToClassNames = getMethodParameterArray(sessionController2, "SetToClassNames", action);
                
                filter = getMethodParameterArray(sessionController2, "Filter", action);
                
                filterExclude = getMethodParameter(sessionController2, "FilterExclude", action);
                
                // Without an action or target class names nothing is processed, and the stored
                // time stamp stays unchanged.
                if (timePhasedAction == null || timePhasedAction.length() <= 0 || setToClassNames == null
                  || setToClassNames.length <= 0){
                    return;
                }
                
                // get the lastUpdateDate
                FolderObjectClientBean folder = (FolderObjectClientBean) clientBean;
                // The stamp is stored per folder id, so each folder keeps its own progress under
                // one action.
                String lastTimeStampS = getMethodParameter(sessionController2, "LastTimeStamp_" + folder.getId(), action);
                
                long lastTimeStamp = 0;
                // With no stored stamp the search starts from 0; a non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                if(lastTimeStampS != null){
                    lastTimeStamp = Long.parseLong(lastTimeStampS);
                }
                
                if (stat.logDebug())
                    stat.debug("ContentChange, selecting: timeStamp: " + lastTimeStamp + ", folder: " + folder.getId() + ", " + folder.getName(),
                        clientBean.getID(), null);
                
                // If findTPAItems throws, the write below is skipped, so the next run searches the
                // same range again.
                long newLastTimeStamp = findTPAItems(stat, sessionController2, folder, lastTimeStamp);
                
                try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
                    rth.begin();
                    
                    // set the lastUpdatedate in the metaDB as meta-parameter
                    MetaDbUtils mdU = new MetaDbUtils(sessionController2);
                    String bundle = getMetaDbParametersPath(action);
                    // The path's last character is dropped before use, so a path of n characters
                    // passes its first n-1; an empty path would throw.
                    mdU.setMetaDbEntry(bundle.substring(0, bundle.length()
                        - 1), "LastTimeStamp_" + folder.getId(), 1, Long.toString(newLastTimeStamp));
                    
                    rth.end();
                }
                
            }

        } finally {
            // Resets the isRunning flag inherited from the base class.
            isRunning = false;
        }       
    }
    
    /**
     * Retries the remembered objects of the folder, then sets the time phased action on all objects
     * created or updated since the given time stamp. Objects that could not be set are remembered.
     * @return the time stamp of the last processed content change
     */
    private long findTPAItems(SystemStatistic stat, SessionController sessionController2, FolderObjectClientBean folder, long lastUpdateDate) throws Exception{
        
        Long folderId = folder.getId();
        // Join timeout in milliseconds; the loop below waits until the thread finishes and logs
        // once per timeout.
        long timeout = 60000L;

        // If the thread yields no result map, the caller's stamp is returned unchanged.
        long lastTimeStamp = lastUpdateDate;
        
        try{
            
            // A remembered object is dropped from the queue when it no longer loads or setAction
            // succeeds; otherwise it stays for the next run.
            for (Long id : getRemembered(folderId)){
                GlobalObjectClientBean obj = null;
                try{
                    obj = sessionController2.getGlobalObjectById(id);
                }
                catch(Exception e){
                    Log.debug(e);
                }
                if (obj == null || setAction(stat, sessionController2, obj))
                    forget(folderId, id);
            }

            // search content change data and wait for the result
            ContentChangeThread cct = new ContentChangeThread(sessionController2, lastUpdateDate, folder.getId(), "TimePhasedAction");
            cct.start();
            while (cct.isRunning()) {
                cct.join(timeout);
                if (stat.logDebug())
                    stat.debug("ContentChange, got results...", null, null);
            }
            // This always holds after the wait loop; it only guards reading the result.
            if (!cct.isRunning()) {
                Map<String, AuditInfoBean> resultC = cct.getResult();
                if (resultC != null) {
                    for (AuditInfoBean aib : resultC.values()) {
                        // Only creates and updates are handled; all other audit actions are
                        // ignored.
                        if (aib.action == AuditUtil.ACTION_CREATE || aib.action == AuditUtil.ACTION_UPDATE) {
                            try {
                                GlobalObjectClientBean obj = sessionController2.getGlobalObjectByUUID(aib.objectUuid);
                                // The folder itself appears among the changes and is skipped.
                                if(folder.getId().equals(obj.getId()))
                                    continue;
                                if (stat.logDebug())
                                    stat.debug("Setting timephasedaction to: " + obj.getName(),
                                        obj.getID(), null);
                                if(!setAction(stat, sessionController2, obj)){
                                    remember(folderId, obj.getId());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // The new stamp comes from the thread, and only when it returned a result.
                    lastTimeStamp = cct.getLastTimeStamp();
                }
            }
            if (stat.logDebug())
                stat.debug("ContentChange, at the end", null, null);
        }
        catch(Exception e){
            stat.error("Error in content change", null, e);
            // The error is rethrown after logging, so invoke does not store a new time stamp.
            throw e;
        }
        
        return lastTimeStamp;
    }

    private void remember(Long folderId, Long id) throws Exception{
        GenericMultiQueueHelper queue = new GenericMultiQueueHelper();
        // Adds one entry per call; repeated entries for one id are merged by getRemembered and all
        // removed by forget.
        queue.createQueueEntry(id, QUEUE_IDENT + "_" + folderId);
    }
    
    private void forget(Long folderId, Long id) throws Exception{
        GenericMultiQueueHelper queue = new GenericMultiQueueHelper();
        // Deletes every entry for this id under the folder's ident, not only the first.
        for (GenericMultiQueueBean entry : queue.getQueueEntries(id, QUEUE_IDENT + "_" + folderId))
            queue.deleteQueueEntry(entry.id, entry.sortId, entry.ident);
    }
    
    private Collection<Long> getRemembered(Long folderId) throws Exception{
        Set<Long> result = new HashSet<Long>();
        GenericMultiQueueHelper queue = new GenericMultiQueueHelper();
        // A null id lists all entries under the ident; the raw cast only adapts the element type.
        for (GenericMultiQueueBean entry : (List<GenericMultiQueueBean>) (List) queue.getQueueEntries(null, QUEUE_IDENT + "_" + folderId))
            result.add(entry.id);
        return result;
    }
    
}
