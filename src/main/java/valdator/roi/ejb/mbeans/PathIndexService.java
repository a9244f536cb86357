package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * The PathIndexService implements a MessageListener for topathindex entries, which runs the
 * pathWalker algorithm for every entry and sends update path events for the reached objects.
 *
 */
public class PathIndexService implements PathIndexServiceMBean, MessageListener, JMSEventListenerInterface
{

  Hashtable notAllowedObjects = new Hashtable();
  private long count = 0;
  private boolean isStarted = false;
  private MessageConnectionHolder messageConnectionHolder = null;
  private SessionController sessionController = null;
  private Timer initTimer = null;
  private Vector queue = new Vector();
  private JMSEventListenerBean jmsBean = null;
  private JMSEventController eventController = null;

  public static boolean killTest = false;
  private long amount = 0;
  private RoiTransactionHandler globalRTH = null;

  public static boolean stopTest = false;

  /**
   * Starts the PathIndexService.
   * 
   */
  @Override
  public void start()
  {
    System.out.println("---------- Starting Path Index Service -------------");

    // for deployment logging
    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting path index service...\n\n", "");

    try
    {
      // Keys are lowercase because class names are lowercased before lookup. The values are
      // unused.
      this.notAllowedObjects.put("DocumentTextObject".toLowerCase(), "");
      this.notAllowedObjects.put("PreviewImage".toLowerCase(), "");

      InitializeTask initTask = new InitializeTask();
      initTask.setJmsEventListener(this);
      this.initTimer = new Timer(true);
      this.initTimer.schedule(initTask, 1000, 1000);
    }
    catch (Exception ex)
    {
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Stops the PathIndexService.
   * 
   */
  @Override
  public void stop()
  {
    System.out.println("---------- Stopping Path Index Service -------------");
    synchronized (ServiceUtils.synchronizer)
    {
      if (this.initTimer != null)
      {
        this.initTimer.cancel();
      }
    }
    try
    {
      disconnectEvents();
    }
    catch (Exception e)
    {
    }

    if (this.jmsBean != null)
    {
      this.jmsBean.setRemoveEvent(true);
    }
  }

  /**
   * Connects this PathIndexService as a MessageListener to the MessageServer.
   * 
   */
  private void connectEvents()
  {
    try
    {
      MessageUtils messageUtils = new MessageUtils();
      // The subscriber name must match the one sendCheckEvent uses.
      this.messageConnectionHolder = messageUtils.registerSubScriber(this, "pathIndexListener");
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
  }

  /**
   * Disconnects this PathIndexService as a MessageListener from the Message Server.
   * 
   */
  private void disconnectEvents()
  {
    try
    {
      MessageUtils mu = new MessageUtils();
      mu.unregisterSubScriber(this.messageConnectionHolder);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Reconnects the event infrastructure.
   * 
   */
  @Override
  public void reconnectEvent()
  {
    // Disconnect first so only one subscription holder remains. Disconnect errors are swallowed,
    // so connect is always tried.
    disconnectEvents();
    connectEvents();
  }

  /**
   * Sends a check event for this listener through the event controller.
   */
  @Override
  public void sendCheckEvent()
  {
    this.eventController.sendMyEvent(this.jmsBean, "pathIndexListener");
  }

  /**
   * Checks if the PathIndexService is currently working on its JMS Message and marks it as started otherwise.
   * 
   * @return Returns <code>true</code> if the Service already got a message and is working on the Message.
   */
  private synchronized boolean isStarted()
  {
    if (this.isStarted)
    {
      return true;
    }
    this.isStarted = true;
    return false;
  }

  /**
   * With a non-null argument this appends one token and returns null. With null it removes and
   * returns the oldest token, or null and ends the drain when none is left. Only whether a token
   * exists matters, not its value.
   */
  private synchronized Long queueing(Long countL)
  {
    this.count++;

    if (countL != null)
    {
      this.queue.addElement(new Long(this.count));
      return null;
    }

    Long nextCount = null;
    if (this.queue.size() > 0)
    {
      nextCount = (Long) this.queue.elementAt(0);
      this.queue.removeElementAt(0);
    }
    else
    {
      this.isStarted = false;
    }

    return nextCount;
  }

  /**
   * Works off the topathindex table when an event arrives.
   * 
   */
  @Override
  public void onMessage(Message msg)
  {
    if (SessionController.getImportMode())
    {
      return;
    }

    // Work starts only for messages that checkMyEvent does not claim.
    if (!this.eventController.checkMyEvent(this.jmsBean, msg))
    {
      System.out.println("==== Path Index Service, got event ====");
      Long countL = new Long(this.count);

      queueing(countL);

      // Only the caller that finds isStarted false drains the queue. Other message threads leave a
      // token and return. Each token causes one pass over the table until it is empty.
      if (!isStarted())
      {
        RoiTransactionHandler rth = null;
        while ((countL = queueing(null)) != null)
        {
          if (SessionController.getImportMode())
          {
            break;
          }

          Connection conn = null;
          ConnectionUtils cu = new ConnectionUtils(null);
          PreparedStatement ps = null;
          ResultSet rs = null;

          try
          {
            boolean hasMore = true;

            // work off all outstanding rows in the topathindex table
            while (hasMore)
            {
              if (SessionController.getImportMode())
              {
                break;
              }

              connect();

              // Get the minimum sort id ...
              conn = cu.getConnection();

              String minSelect = "select min(SORTID) from topathindex";

              ps = conn.prepareStatement(minSelect);
              rs = ps.executeQuery();
              // On an empty table min() yields SQL NULL, which getLong reads as 0. The pass then
              // ends through the id check below, not through this minSortId check.
              long minSortId = -1;
              if (rs != null && rs.next())
              {
                minSortId = rs.getLong(1);
              }
              rs.close();
              ps.close();
              rs = null;
              ps = null;

              if (minSortId >= 0)
              {
                // select the entry with the minimum sort id
                String select = "select ID,SORTID from topathindex where SORTID = ? ";
                long id = -1;
                ps = conn.prepareStatement(select);
                ps.setLong(1, minSortId);
                rs = ps.executeQuery();
                if (rs != null && rs.next())
                {
                  id = rs.getLong(1);
                }
                rs.close();
                ps.close();
                rs = null;
                ps = null;

                // The connection is released before the walk, which can run long and goes through
                // the session controller instead.
                cu.closeConnection();
                conn = null;

                // A row with ID 0 or below ends the pass and stays in the table.
                if (id > 0)
                {
                  try
                  {
                    // run the path walker
                    pathWalker(id);
                  }
                  catch (Exception e)
                  {
                    // A failed walk is only logged. The row is deleted anyway and is not retried.
                    e.printStackTrace();
                  }

                  connect();
                  conn = cu.getConnection();
                  rth = new RoiTransactionHandler();
                  rth.begin();

                  try
                  {
                    // now delete the already worked on items!
                    String delete = "delete from topathindex where ID=?";
                    // Deleting by ID also removes other rows for the same object, so duplicates
                    // collapse into the walk just done.
                    ps = conn.prepareStatement(delete);
                    ps.setLong(1, id);
                    ps.execute();

                    ps.close();
                    ps = null;

                    // rth is cleared only after end succeeds; otherwise the finally aborts the
                    // delete.
                    rth.end();
                    rth = null;
                  }
                  finally
                  {
                    if (rth != null)
                    {
                      rth.abort();
                    }

                    if (conn != null)
                    {
                      cu.closeConnection();
                      conn = null;
                    }
                  }
                }
                else
                {
                  hasMore = false;
                }
              }
              else
              {
                hasMore = false;
              }

              if (conn != null)
              {
                cu.closeConnection();
                conn = null;
              }
            }
          }
          catch (Throwable e)
          {
            // Any failure ends the pass for this token. Rows left in the table are handled by the
            // next token or message.
            e.printStackTrace(System.err);
          }
          finally
          {
            if (rs != null)
            {
              try
              {
                rs.close();
              }
              catch (Exception e)
              {
              }
            }
            rs = null;

            if (ps != null)
            {
              try
              {
                ps.close();
              }
              catch (Exception e)
              {
              }
            }
            ps = null;

            try
            {
              if (conn != null)
              {
                cu.closeConnection();
              }
            }
            catch (Exception e)
            {
            }
          }
        }

        // Once no token is left, queueing(null) has cleared the flag; after the import mode break
        // it is cleared here, so the next message starts a new worker.
        if (countL != null)
        {
          this.isStarted = false;
        }
      }
    }
  }

  private void pathWalker(long id) throws Exception
  {
    try
    {
      System.out.println("PathIndex: Begin PathWalk: " + id);

      // One transaction per walk, split into chunks by pathWalkerRec, which ends and replaces
      // globalRTH as it goes.
      this.amount = 0;
      this.globalRTH = new RoiTransactionHandler();
      this.globalRTH.begin();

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
        // start the recursive getPath Routine with a first start object
        pathWalkerRec(startObject.getId(), null);
      }

      System.out.println("PathIndex: End PathWalk");

      this.globalRTH.end();
      this.globalRTH = null;
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      throw e;
    }
    finally
    {
      if (this.globalRTH != null)
      {
        try
        {
          this.globalRTH.abort();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Counts events over all walks since start and is used only in the log line.
   */
  long globalAmount = 0;

  private void pathWalkerRec(Long id, Hashtable ids) throws Exception
  {
    GlobalObjectClientBean gocb = this.sessionController.getGlobalObjectById(id);

    // sending update request events to node writers
    MessageUtils mu = new MessageUtils();
    // The event is sent before the class check below. DocumentTextObject and PreviewImage objects
    // still get one, but nothing below them is walked.
    mu.sendUpdatePathEvent(gocb, null);
    // Commits after every 101 events: amount counts 1 to 101, then the transaction is ended, a new
    // one begun and the count reset. If a later step fails, only the open chunk is aborted and
    // earlier chunks stay committed.
    this.amount++;
    this.globalAmount++;

    // check if we have to commit now
    if (this.amount > 100)
    {
      String actFolder = null;
      try
      {
        // Used only for the log line, so failures here are ignored.
        actFolder = gocb.getAnyFolderPath();
      }
      catch (Exception e)
      {
      }

      System.out.println("PathIndex: commit for " + this.globalAmount + ", " + actFolder);

      this.globalRTH.end();
      this.globalRTH = new RoiTransactionHandler();
      this.globalRTH.begin();
      this.amount = 0;
    }

    // we check, if the class name is a class of never allowed objects.
    // to improve speed we do not get subobject for DocumentTextObject,
    // and PreviewImage.
    if (!this.notAllowedObjects.containsKey(gocb.getClassName().toLowerCase()))
    {
      // get sub items
      if (gocb instanceof FolderObjectClientBean)
      {
        GlobalObjectClientBean[] subItems = ((FolderObjectClientBean) gocb).getItems();
        if (subItems != null)
        {
          // we save ids in a local list
          ArrayList subItemsId = new ArrayList();
          // Only the ids are kept, so the item beans can be dropped before the recursion.
          int len = subItems.length;
          for (int i = 0; i < len; i++)
          {
            subItemsId.add(subItems[i].getId());
          }

          // note: we are freeing the mass
          subItems = null;

          for (int i = 0; i < len; i++)
          {
            // Folder children start with no visited table. Only the subobject walk below records
            // visited ids.
            pathWalkerRec((Long) subItemsId.get(i), null);
          }
        }
      }

      // get subobject relations pointing to this object
      SuperObjectClientBean[] socb = this.sessionController.getSuperObjectByAttribute(this.sessionController,
              GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, gocb, false, this.sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));

      if (socb != null)
      {
        int lenS = socb.length;

        for (int i = 0; i < lenS; i++)
        {
          // Only global objects of allowed classes are followed. An object whose main object is
          // itself is skipped.
          if (socb[i] instanceof GlobalObjectClientBean)
          {
            // check against the never allowed object list only
            // DocumentTextObject, PreviewImage
            if (!this.notAllowedObjects.containsKey(socb[i].getClassName().toLowerCase()))
            {
              // check if is the same id as the original object
              if (!(socb[i].getId().longValue() == gocb.getId().longValue()))
              {
                // remember the id of the found object as visited
                if (ids == null)
                {
                  // Created on first use and passed down, so one table is shared by the whole
                  // subobject chain under this call.
                  ids = new Hashtable();
                }
                if (!ids.containsKey(socb[i].getId()))
                {
                  ids.put(socb[i].getId(), "");
                  pathWalkerRec(socb[i].getId(), ids);
                }
              }
            }
          }
        }
      }
      socb = null;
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
        credential.setModulInfo("PathIndexService");
        credential.setAuthInterface(new ServiceAuthInterface());
        this.sessionController = SessionController.connect(credential);
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
        throw e;
      }
    }
    else
    {
      this.sessionController.reconnectIfNeeded();
    }
  }

  /**
   * Waits until the server is started and then connects the events.
   */
  private class InitializeTask extends TimerTask
  {
    private JMSEventListenerInterface jmsEventListener = null;

    @Override
    public void run()
    {
      if (ServiceUtils.autoupdateFinished())
      {
        synchronized (ServiceUtils.synchronizer)
        {
          System.out.println("PathIndexService: Server is started");
          // Cancel so registration runs only once. Until the server has started, the timer keeps
          // ticking each second.
          PathIndexService.this.initTimer.cancel();

          try
          {
            // register the jms event listener bean at the event controller
            PathIndexService.this.jmsBean = new JMSEventListenerBean();
            PathIndexService.this.jmsBean.setId("PathIndexService_" + this.jmsEventListener.hashCode());
            PathIndexService.this.jmsBean.setJmsEventListener(this.jmsEventListener);

            PathIndexService.this.eventController = JMSEventController.getInstance();
            PathIndexService.this.eventController.registerListener(PathIndexService.this.jmsBean);

            // start listen for a message from the message server
            connectEvents();
          }
          catch (Exception e)
          {
            e.printStackTrace(System.err);
          }
        }
      }
    }

    public void setJmsEventListener(JMSEventListenerInterface jmsEventListener)
    {
      this.jmsEventListener = jmsEventListener;
    }
  }
}
