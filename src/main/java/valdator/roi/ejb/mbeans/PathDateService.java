/*
 * Drains a persistent queue of object ids and, for each id, stamps one date as sub change date on
 * every folder relation leading to the object, then repeats this for each parent up the folder
 * tree. start schedules a daemon timer that polls every second until auto-update has finished,
 * then runs doJob on the timer thread until stop clears running. addToPathDateQueue is the
 * producer side. connect lazily creates one shared session controller that all walks reuse. Import
 * mode or an inactive Active property pauses the work.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PathDateService implements PathDateServiceMBean
{

  private SessionController sessionController = null;
  private Timer initTimer = null;
  public static String QUEUE_IDENT = "PathDateService";
  /**
   * Cleared by stop. doJob checks it only once per outer pass, so a batch already being drained is
   * finished first.
   */
  private boolean running = true;

  @Override
  public void start()
  {
    System.out.println("---------- Starting Path Date Service -------------");

    // for deployment logging
    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting path date service...\n\n", "");

    try
    {
      InitializeTask initTask = new InitializeTask();
      this.initTimer = new Timer(true);
      // One-second delay and period; the daemon timer does not keep the JVM alive.
      this.initTimer.schedule(initTask, 1000, 1000);
    }
    catch (Exception ex)
    {
      ex.printStackTrace(System.err);
    }
  }

  @Override
  public void stop()
  {
    System.out.println("---------- Stopping Path Date Service -------------");
    this.running = false;
  }

  /**
   * Prefix of the MetaDb property key read by isActive, here the key ending in Active.
   */
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/pathdate/";

  public void doJob()
  {
    try
    {
      // A failure is ignored because every loop pass calls connect again.
      connect();
    }
    catch (Exception e)
    {
    }

    while (this.running)
    {
      try
      {
        connect();
        // Polls every five seconds; if connect throws, the sleep is skipped for that pass.
        Thread.sleep(5000);
      }
      catch (Exception e)
      {
      }

      if (SessionController.getImportMode())
      {
        continue;
      }

      // While the Active property is not true, entries stay queued and are only polled again.
      if (!isActive(this.sessionController))
      {
        continue;
      }

      try
      {
        boolean hasMore = true;

        // work off all outstanding jobs in the queue
        while (hasMore)
        {
          if (SessionController.getImportMode())
          {
            break;
          }

          connect();

          GenericMultiQueueHelper queue = new GenericMultiQueueHelper();
          // Takes at most 500 entries per batch; the inner loop keeps fetching until a fetch
          // returns none.
          List<GenericMultiQueueBean> entries = queue.getQueueEntries(null, QUEUE_IDENT, 500);

          // One timestamp per batch, so every relation stamped in this batch gets the same date.
          Date date = new Date();

          // Shared by all walks of the batch. Example: two documents in the same folder each stamp
          // their own relation, but the second walk stops at the folder, already in the set.
          Set<Long> done = new HashSet<Long>();

          if ((entries != null) && (entries.size() > 0))
          {
            if (SessionController.getImportMode())
            {
              break;
            }

            // still something in the queue, so work those first
            System.out.println("PathDateService: (START LOOP) " + entries.size());

            for (GenericMultiQueueBean entry : entries)
            {
              if (SessionController.getImportMode())
              {
                // Unworked entries remain queued; the check before the next fetch then leaves the
                // loop.
                break;
              }

              // If the walk throws, the delete below is skipped and the entry is retried on a
              // later pass.
              pathWalker(entry.id, date, done);

              connect();
              queue.deleteQueueEntry(entry.id, entry.sortId, QUEUE_IDENT);
            }
          }
          else
          {
            hasMore = false;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

  }

  public static boolean isActive(SessionController sc)
  {
    // Missing property defaults to false, so the service is inactive unless configured.
    return Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sc, METADB_BASE + "Active", "false"));
  }

  private void pathWalker(long id, Date date, Set<Long> done) throws Exception
  {
    try
    {
      // already did that?
      if (done.contains(id))
      {
        return;
      }

      System.out.println("PathDateService: " + id);

      GlobalObjectClientBean startObject = null;
      try
      {
        startObject = this.sessionController.getGlobalObjectById(new Long(id));
      }
      catch (Exception e)
      {
      }

      if (startObject != null)
      {
        pathWalkerRec(startObject, done, date);
      }
      else
      {
        // An id whose object cannot be loaded is still marked done, so duplicate entries in the
        // batch are not fetched again.
        done.add(id);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      throw e;
    }
  }

  /**
   * Sets the sub change date on every folder relation leading to the object and walks up to the parents.
   */
  private void pathWalkerRec(GlobalObjectClientBean object, Set<Long> ids, Date date) throws Exception
  {
    Long id = object.getId();
    if (!ids.contains(id))
    {
      // Marked before recursing, so a cycle of folder relations cannot loop forever.
      ids.add(id);

      RelationObjectClientBean[] leftRelations = object.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
      if (leftRelations != null)
      {
        for (RelationObjectClientBean relation : leftRelations)
        {
          // Auditing is switched off only around each relation update and restored in the finally
          // block even if the commit fails.
          object.getSessionController().setAuditEnable(false);

          FolderRelationObjectClientBean folderRel = (FolderRelationObjectClientBean) relation;
          try (Transaction t = new Transaction())
          {
            folderRel.setSubChangeDate(date);
            t.commit();
          }
          finally
          {
            object.getSessionController().setAuditEnable(true);
          }

          GlobalObjectClientBean parentObj = null;
          try
          {
            // A parent that cannot be loaded simply ends this branch of the walk.
            parentObj = folderRel.getLeftObject();
          }
          catch (Exception e)
          {
          }
          if (parentObj != null)
          {
            pathWalkerRec(parentObj, ids, date);
          }
        }
      }
    }
  }

  private void connect() throws Exception
  {
    if (this.sessionController == null)
    {
      try
      {
        RoiProperties rp = new RoiProperties();
        CredentialObject credential = new CredentialObject();
        credential.setUserName(rp.getRoiSystemUser());
        credential.setModulInfo("PathDateService");
        credential.setAuthInterface(new ServiceAuthInterface());
        // On failure the controller stays null, so the next call tries to connect again.
        this.sessionController = SessionController.connect(credential);
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
    }
    else
    {
      this.sessionController.reconnectIfNeeded();
    }
  }

  public static void addToPathDateQueue(GlobalObjectClientBean obj) throws Exception
  {
    // Enqueues only outside cluster mode and while the Active property is true.
    if (!obj.getSessionController().isInClusterMode())
    {
      if (isActive(obj.getSessionController()))
      {
        GenericMultiQueueHelper queue = new GenericMultiQueueHelper();
        queue.createQueueEntry(obj.getId(), QUEUE_IDENT);
      }
    }
  }

  /**
   * Waits until the server is started and then runs the job loop.
   */
  private class InitializeTask extends TimerTask
  {

    @Override
    public void run()
    {
      // Runs every second until auto-update has finished; after cancel, doJob occupies this timer
      // thread for the service's lifetime.
      if (ServiceUtils.autoupdateFinished())
      {
        System.out.println("PathDateService: Server is started");
        PathDateService.this.initTimer.cancel();
        doJob();
      }
    }

  }
}
