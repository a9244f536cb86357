/*
 * Runs a background worker that takes object ids from three generic multi-queue idents, extracts
 * document text for each object and sends an update event when text was found. start schedules a
 * daemon timer task that polls once a second until the auto-update has finished. That task then
 * connects a session and runs doJob on the timer thread until stop clears running. Each loop reads
 * a batch of entries over JDBC and skips objects while import mode is on, by class name, by
 * excluded folder or while their file is open, deleting each handled entry. The static workingIds
 * and working let other code ask whether one object or the service is busy.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.statistic.SystemStatistic.ServiceStatus;
import valdator.commons.statistic.SystemStatistic.WorkStatus;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.ContentIndexStatistic;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineContentIndexSystemStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class TextContentService implements TextContentServiceMBean
{
   /**
    * Created lazily by connect and reused for every lookup; stays null until the first successful
    * login.
    */
   private SessionController sessionController = null;
   private Timer initTimer = null;
   public static boolean killTest = false;
   public static boolean stopTest = false;
   /**
    * Set by start and cleared by stop; doJob checks it only at the top of each iteration, so it
    * exits after the current batch or 10-second sleep.
    */
   private boolean running = false;
   /**
    * Set by getQueueEntries when the last read hit its limit; while true, doJob skips the idle
    * sleep and reads the next batch at once.
    */
   boolean hasMoreQueueEntries;
   private static ContentIndexStatistic stat = ContentIndexStatistic.getInstance();
   /**
    * All three idents are read in one query ordered by ident, so within a batch every entry of
    * ident 1 comes before ident 2, then ident 3.
    */
   public final static String QUEUE_IDENT_1 = "TextContentService1";
   public final static String QUEUE_IDENT_2 = "TextContentService2";
   public final static String QUEUE_IDENT_3 = "TextContentService3";
   /**
    * Static because the static shouldExtractContent passes it to IndexHelper; doJob hands the same
    * object to DocumentTextHelper.
    */
   private final static DocumentServiceSearchEngineContentIndexSystemStatistic statistic = new DocumentServiceSearchEngineContentIndexSystemStatistic();
   
   
   @Override
   public void start()
   {
      if (stat.logInfo())
         stat.info("Starting TextContent Service", null, null);
      ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
      startLogger.writeDescToFile("Starting TextContent service...\n\n", "");
      try
      {
         ContentIndexStatistic.getInstance().setServiceStatus(ServiceStatus.NOT_STARTED_YET);
         running = true;
         final InitializeTask initTask = new InitializeTask();
         initTimer = new Timer(true);
         initTimer.schedule(initTask, 1000, 1000);
      }
      catch(final Exception ex)
      {
         stat.error("Error starting TextContent service", null, ex);
      }
   }

   
   @Override
   public void stop()
   {
      ContentIndexStatistic.getInstance().setServiceStatus(ServiceStatus.STOPPED);
      running = false;
      if (stat.logInfo())
         stat.info("Stopping TextContent Service", null, null);
   }

   /**
    * Concurrent set because doJob adds and removes ids while isWorking(Long) may be called from
    * other threads.
    */
   private static Set<Long> workingIds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
   /**
    * Static flag shared with isWorking(); true from the first distinct entry of a batch until that
    * batch ends.
    */
   private static boolean working;
   
   /**
    * True only while the extraction block for that id runs, between the add and the finally that
    * removes it.
    */
   public static boolean isWorking(Long id)
   {
      return workingIds.contains(id);
   }
   
   
   public static boolean isWorking()
   {
      return working;
   }
   
   
   /**
    * Runs on the timer thread and returns only when running is false. Each iteration waits 10 s
    * while import mode is on or the content index is disabled. Otherwise it refreshes queue
    * statistics and sleeps 10 s unless the last read left more entries. It then processes one
    * batch of up to 501 entries.
    */
   public void doJob()
   {
      while(running)
      {
         if(SessionController.getImportMode()) {
            ContentIndexStatistic.getInstance().setServiceStatus(ServiceStatus.DISABLED);
            try{
               Thread.sleep(10000L);
            }catch(Exception e) {
            }
            continue;
         }
         // LuceneProperties needs sessionController, which InitializeTask connects before calling
         // doJob.
         if(! (new LuceneProperties(sessionController)).contentIndexEnabled()) {
            try{
               Thread.sleep(10000L);
            }catch(Exception e) {
            }
            ContentIndexStatistic.getInstance().setServiceStatus(ServiceStatus.DISABLED);
            continue;
         }
         ContentIndexStatistic.getInstance().setServiceStatus(ServiceStatus.RUNNING);
         GenericMultiQueueHelper qHelper = new GenericMultiQueueHelper();
         ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
         try
         {
            // Per-ident queue sizes; the active counter is reset here and then counts the distinct
            // entries of this batch.
            ttii.setContentTextIndexQueue(qHelper.getQueueEntryCount(QUEUE_IDENT_1));
            ttii.setContentTextIndexQueue1(qHelper.getQueueEntryCount(QUEUE_IDENT_2));
            ttii.setContentTextIndexQueue2(qHelper.getQueueEntryCount(QUEUE_IDENT_3));
            ttii.setActContentTextIndexQueue(0L);
            ttii.setLastContentLoopTime(new Date());
         } catch (Exception e) {
            stat.error("Error setting ContentText service statistics", null, e);
         }
         try {
            // Reflects the previous getQueueEntries call, so the very first batch is read only
            // after a 10-second sleep.
            if(!hasMoreQueueEntries) {
               if (stat.logInfo())
                  stat.info("running TextContent Service", null, null);
               ContentIndexStatistic.getInstance().setWorkStatus(WorkStatus.IDLE);
               Thread.sleep(10000L);
            }
         } catch (Exception e) {
            stat.error("Error waiting for queue entries", null, e);
         }
         try {
            ContentIndexStatistic.getInstance().setWorkStatus(WorkStatus.WORKING);
            // Class names to skip, compared upper-cased below; reloaded for every batch so changed
            // settings apply to the next one.
            Set<String> notIndexHash = ToTextIndexService.getNotIndexHash(sessionController);
            connect();
            DocumentTextHelper dtHelper = new DocumentTextHelper(statistic);
            // Ids handled in this batch: an object queued twice or under several idents is
            // extracted once, and its later entries are only deleted.
            Set<Long> done = new java.util.HashSet<Long>();
            // The limit check allows one extra row, so 500 yields at most 501 entries.
            List<GenericMultiQueueBean> queueEntries = getQueueEntries(500);
            for(GenericMultiQueueBean b:queueEntries) {
               // Checked per entry; break leaves the remaining entries in the queue, and the next
               // iteration waits in the import-mode branch.
               if(SessionController.getImportMode()) {
                  ContentIndexStatistic.getInstance().setServiceStatus(ServiceStatus.DISABLED);
                  break;
               }
               ContentIndexStatistic.getInstance().setServiceStatus(ServiceStatus.RUNNING);
               if(done.add(b.id)) { 
                  if (stat.logDebug())
                     stat.debug("Beginning extraction", b.id + "", null);
                  ttii.setActContentTextIndexQueue(ttii.getActContentTextIndexQueue() + 1);
                  working = true;
                  connect();
                  GlobalObjectClientBean obj = null;
                  try {
                     connect();
                     boolean hasText = false; 
                     try
                     {
                        // Lookup errors are swallowed, so obj stays null, a warning is logged and
                        // the entry is still deleted below.
                        obj = sessionController.getGlobalObjectById(b.id);
                     }
                     catch(Exception e)
                     {
                     }
                     if(obj == null) {
                        if (stat.logWarn())
                           stat.warn("Object not found", b.id + "", null);
                     }
                     if(obj != null) {
                        // shouldExtractContent returns true when its own check fails, so a broken
                        // folder setting does not block extraction.
                        if(shouldExtractContent(sessionController, obj)) {
                           try {
                              // Removed in the finally, so isWorking(id) turns false again even
                              // when the block exits by continue or an exception.
                              workingIds.add(b.id);
                              ttii.setLastObjectContentTime(new Date());
                              ttii.setActContentObjectId(obj.getId());
                              // The transaction spans extraction and the update event;
                              // try-with-resources closes it whichever way the block ends.
                              try (Transaction rth = new Transaction(TransactionProperties.getBuildIndexTransactionTimeout())){
                                 String className = obj.getClassName().toUpperCase();
                                 if(! notIndexHash.contains(className))
                                 {
                                    try
                                    {
                                       // A key for this id in OpenFileHelper.randomFileHash means
                                       // the file is still open. The entry is deleted and created
                                       // again under the same ident, and continue skips the
                                       // deletion at the end of the iteration.
                                       if (OpenFileHelper.randomFileHash.containsKey(String.valueOf(b.id))) {
                                          if (stat.logDebug())
                                             stat.debug("File is still open, so skip content extraction and readd it to the queue", b.id + "", null);
                                          qHelper.deleteQueueEntry(b.id, b.sortId, b.ident);
                                          qHelper.createQueueEntry(b.id, b.ident);
                                          continue;
                                       }                                    
                                       if (stat.logDebug())
                                          stat.debug("Extracting content now", b.id + "", null);
                                       // Counted before extraction, so failed attempts are
                                       // included.
                                       ContentIndexStatistic.getInstance().count(1);
                                       // Only a non-null result counts as text; it sets hasText,
                                       // which decides whether an update event is sent.
                                       if (dtHelper.getDocumentText(obj, true, true, 1) != null)
                                       {
                                          if (stat.logDebug())
                                             stat.debug("Got text", b.id + "", null);                                    
                                          hasText = true;
                                       }
                                       else 
                                       {
                                          if (stat.logDebug())
                                             stat.debug("Got no text", b.id + "", null);
                                       }
                                    }
                                    catch (Exception e) 
                                    {
                                       // A failed extraction leaves hasText false, so no event is
                                       // sent, and the entry is still removed from the queue.
                                       ContentIndexStatistic.getInstance().error("Error converting document text", null,obj.getId() + "", e);
                                    }
                                 }
                                 else 
                                 {
                                    if (stat.logDebug())
                                       stat.debug("Content should not be extracted, cause of className filter", b.id + "", null);
                                 }
                                 if (hasText)
                                 {                              
                                    SuperObjectClientBeanDefinition def = obj.getNewDefinition(sessionController);
                                    // The update event is sent with a definition that carries the
                                    // system option doNotEA set to an empty string.
                                    def.setSystemOption("doNotEA", "");
                                    if (stat.logDebug())
                                       stat.debug("Sending update event for text index", b.id + "", null);
                                    (new MessageUtils()).sendUpdateEvent(obj, def);
                                 }
                                 rth.commit();
                              }
                           } finally {
                              workingIds.remove(b.id);
                           }
                        } else {
                           if (stat.logDebug())
                              stat.debug("Content should not be extracted", b.id + "", null);
                        }
                     }
                     // Lets the session reconnect if needed before the next object is looked up.
                     connect();
                  }
                  catch(Exception e) {
                     String id = null;
                     if(obj != null) {
                        id = obj.getId()+"";
                     }
                     stat.error("Error converting object", id, e);
                  }
                  // Deleting by id, sortId and ident removes exactly the row read by
                  // getQueueEntries.
                  qHelper.deleteQueueEntry(b.id, b.sortId, b.ident);
               }
               else {
                  if (stat.logDebug())
                     stat.debug("Double entry, ignoring", b.id + "", null);
                  qHelper.deleteQueueEntry(b.id, b.sortId, b.ident);
                  continue;
               }
            }
         }
         catch(Throwable e) {
            stat.error("Error getting content", null, e);
         } finally {
            ContentIndexStatistic.getInstance().setWorkStatus(WorkStatus.IDLE);
         }
         working = false;
      }
   }


   /**
    * Returns false only when at least one excluded folder id was found and the object's main
    * object lies inside one of them. Any exception is logged and yields true.
    */
   private static boolean shouldExtractContent(SessionController sessionController, GlobalObjectClientBean clientBean) {
      boolean shouldExtract = true;
      try
      {
         MetaDb mdb = sessionController.getMetaDbInstance();
         Set<Long> notIndexedFolders = new HashSet<Long>();
         // Both sources feed one set: the MetaDb property and the index setting
         // SkipPrebuildInFolders. The index handler is closed by try-with-resources.
         gatherIds(sessionController, mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/NotIndexedFolders"), notIndexedFolders);
         try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statistic)) {
            gatherIds(sessionController, indexHandler.getIndexSettingsArray(sessionController, "SkipPrebuildInFolders"), notIndexedFolders);
         }
         String folderIds = "";
         // to save resources we check the statement in advance
         if(stat.logDebug()) {
            // Builds the debug text only when debug logging is on; ids 5 and 9 give "5, 9", in the
            // set's order.
            String col = "";
            for(Long folderId:notIndexedFolders) {
               folderIds += col + folderId;
               col = ", ";
            }
         }
         if(notIndexedFolders.size() > 0 && clientBean.getMainObj().insideFolders(notIndexedFolders, true))
            shouldExtract = false;
         if(stat.logDebug())
            stat.debug("Checking if object is in folder, where extraction is disabled, is disabled = "+(!shouldExtract), folderIds, clientBean.id(), null);               
      }
      catch(final Exception e)
      {
         stat.error("Error checking content extraction", null, e);
      }
      return shouldExtract;
   }


   /**
    * A null array adds nothing. Each entry is trimmed; null or blank entries are skipped. A number
    * is parsed directly, so " 42 " becomes 42. Anything else is resolved with
    * findGlobalObjectByPathOrId, and a failed lookup is logged as a warning and skipped without
    * losing the other ids.
    */
   private static void gatherIds(final SessionController sessionController, final String[] pathOrIds, final Collection<Long> ids)
   {
      if (pathOrIds == null)
         return;
      for (String pathOrId : pathOrIds)
      {
         if (pathOrId == null)
            continue;
         pathOrId = pathOrId.trim();
         if (pathOrId.isEmpty())
            continue;
         try
         {
            ids.add(Long.parseLong(pathOrId));
         } 
         catch (final NumberFormatException parseError)
         {
            try
            {
               ids.add(sessionController.findGlobalObjectByPathOrId(pathOrId).getId());
            } 
            catch (final Exception e)
            {
               stat.warn("Error gatherIds", null, e);
            }
         }
      }
   }


   /**
    * Stops after maxAmount + 1 rows and sets hasMoreQueueEntries. With maxAmount 500, 800 rows
    * give 501 entries and the flag true, while 300 rows give 300 and false. On any error it logs
    * and returns the rows collected so far, possibly none.
    */
   private List<GenericMultiQueueBean> getQueueEntries(long maxAmount) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(null);
      List<GenericMultiQueueBean> result = new java.util.ArrayList<GenericMultiQueueBean>();
      hasMoreQueueEntries = false;
      String select = null;
      select = "select id, sortid, ident from genericmultiqueue where ident=? or ident=? or ident=? order by ident, sortid asc";
      // The query runs between begin and end of the handler; the connection, statement and result
      // set are closed before end is called.
      try (RoiTransactionHandler rth = new RoiTransactionHandler())
      {
         rth.begin(true);
         long amount = 0;
         try (
              Connection conn = cu.getConnection();
              PreparedStatement psel = conn.prepareStatement(select))
         {
            psel.setString(1, QUEUE_IDENT_1);
            psel.setString(2, QUEUE_IDENT_2);
            psel.setString(3, QUEUE_IDENT_3);
            try (ResultSet rs = psel.executeQuery())
            {
               while(rs.next())
               {
                  Long resId = rs.getLong(1);
                  Long sortId = rs.getLong(2);
                  String ident = rs.getString(3);
                  GenericMultiQueueBean b = new GenericMultiQueueBean();
                  b.id = resId;
                  b.sortId = sortId;
                  b.ident = ident;
                  result.add(b);
                  amount++;
                  if(amount > maxAmount) {
                     hasMoreQueueEntries = true;
                     break;
                  }
                  
               }
            }
         }
         
         rth.end();
      }
      catch(Exception e)
      {
         stat.error("Error getting queue entries", null, e);
      }
      return result;
   }
   
   
   /**
    * The first call logs in as the system user from RoiProperties, with module info
    * TextContentService and a ServiceAuthInterface. A failed login is logged and leaves
    * sessionController null, so the next call tries again. Later calls only call
    * reconnectIfNeeded, whose exceptions propagate to the caller.
    */
   private void connect() throws Exception {
      if(sessionController == null)
      {
         try
         {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setModulInfo("TextContentService");
            credential.setAuthInterface(new ServiceAuthInterface());
            
            sessionController = SessionController.connect(credential);
         }
         catch(Exception e)
         {
            stat.error("Error connecting session", null, e);
         }
      }
      else {
         sessionController.reconnectIfNeeded();
      }
   }

   
   /**
    * Polls once a second until ServiceUtils.autoupdateFinished(). It then cancels the timer so no
    * further run is scheduled, and runs connect and doJob on the timer thread itself, blocking it
    * until running is false. An exception escaping either call ends the worker after logging.
    */
   private class InitializeTask extends java.util.TimerTask {

      @Override
      public void run()
      {
         if(ServiceUtils.autoupdateFinished()) {
            if (stat.logInfo())
               stat.info("TextContentService: Server is started", null, null);
            initTimer.cancel();
            ContentIndexStatistic.getInstance().setServiceStatus(ServiceStatus.RUNNING);
            try
            {
               connect();
               doJob();
            }
            catch(Exception e)
            {
               stat.error("Error initializing ContentText service", null, e);
            }
         }
      }
      
   }
   
   
}
