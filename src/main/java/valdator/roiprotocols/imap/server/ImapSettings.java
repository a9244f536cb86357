/*
 * Holds the IMAP settings of one logged-in session. These are the namespaces configured in MetaDb,
 * the user's subscribed mailbox ids kept as application user profile entries, the object classes
 * allowed as mail, and an optional lower date bound for mailbox selection. The constructor loads
 * all four settings through the SessionController, and reload refreshes every setting except the
 * date bound. Each setting has its own lock object, so readers of one setting never wait on
 * another. subscribe and unsubscribe change the in-memory list first and then write the difference
 * back to the profile entries.
 */
package valdator.roiprotocols.imap.server;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roiprotocols.imap.server.beans.ImapNamespaceBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ImapSettings
{
  private SessionController sessionController = null;
  /**
   * Maps each namespace name to its ImapNamespaceBean; initNamespaces replaces the whole table
   * rather than editing it.
   */
  private Hashtable namespacesHash = new Hashtable();
  /**
   * Ids of subscribed mailboxes; storeSubscribedList reads it without locking, so it may only be
   * called while subscribedSyncher is held.
   */
  private ArrayList subscribedList = null;
  /**
   * Class names read from MetaDb; may be null if MetaDb returns none, which both class getters
   * treat as an empty list.
   */
  private String[] allowedObjects = null;
  /**
   * Epoch milliseconds before which mail is excluded, or null for no bound; fixed at the moment
   * initMailboxSelectFrom ran.
   */
  private Long mailboxSelectFromDate = null;

  private Object namespacesSyncher = new Object();
  private Object subscribedSyncher = new Object();
  private Object allowedObjectsSyncher = new Object();
  private Object mailboxSelectFromDateSyncher = new Object();

  private static final String METADB_BASEPATH = "MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control";

  public ImapSettings(SessionController sessionController) throws Exception
  {
    this.sessionController = sessionController;

    initNamespaces();
    initSubscribeList();
    initAllowedObjects();
    initMailboxSelectFrom();
  }

  /**
   * Leaves mailboxSelectFromDate as last computed; call initMailboxSelectFrom separately to move
   * the bound relative to the current time.
   */
  public void reload() throws Exception
  {
    initNamespaces();
    initSubscribeList();
    initAllowedObjects();
  }

  public Hashtable getAllNamespaces()
  {
    Hashtable hashtable = null;
    synchronized (namespacesSyncher)
    {
      // Hashtable.clone is shallow, so callers get their own table to iterate but share the
      // ImapNamespaceBean objects.
      hashtable = (Hashtable) namespacesHash.clone();
    }
    return hashtable;
  }
  
  /**
   * Returns the first namespace whose name is a prefix of mailboxPath. Hashtable order is
   * unspecified, so if several names match, any one of them may win. If none matches, null is
   * returned.
   */
  public ImapNamespaceBean getNamespaceByPath(String mailboxPath)
  {
    ImapNamespaceBean namespaceBean = null;
    synchronized (namespacesSyncher)
    {
      for(Enumeration startPathsEnum = namespacesHash.keys(); startPathsEnum.hasMoreElements();)
      {
        String name = (String)startPathsEnum.nextElement();
        namespaceBean = (ImapNamespaceBean)namespacesHash.get(name);
        if(mailboxPath.startsWith(namespaceBean.getName())) 
          break;
        // Reset so that finishing the loop without a match returns null rather than the last bean
        // examined.
        namespaceBean = null;
      }
    }
    return namespaceBean;
  }

  public boolean isSubscribed(Long id)
  {
    boolean contains = false;
    synchronized (subscribedSyncher)
    {
      // Matching relies on Long.equals, so any Long with the same value counts as subscribed.
      contains = subscribedList.contains(id);
    }
    return contains;
  }

  public void subscribe(Long id)
  {
    synchronized (subscribedSyncher)
    {
      if (!subscribedList.contains(id))
      {
        subscribedList.add(id);
        // Only runs when the list actually changed, and it runs under the same lock so no other
        // subscribe can alter the list mid-store.
        storeSubscribedList();
      }
    }
  }

  public void unsubscribe(Long id)
  {
    synchronized (subscribedSyncher)
    {
      if (subscribedList.contains(id))
      {
        subscribedList.remove(id);
        storeSubscribedList();
      }
    }
  }
  
  public ArrayList getMailClasses()
  {
    ArrayList classNames = new ArrayList();
    synchronized(allowedObjectsSyncher)
    {
      if(allowedObjects != null)
      {
        int len = allowedObjects.length;
        for (int i = 0; i < len; i++)
        {
          try
          {
            // A class name that cannot be resolved is silently dropped, so the result can be
            // shorter than allowedObjects; resolved names are upper-cased.
            classNames.add(sessionController.getClassObject(allowedObjects[i]).getName().toUpperCase());
          }
          catch (Exception exc)
          {
          }
        }        
      }
    }
    return classNames;
  }
  
  public ArrayList getMailClassIds()
  {
    ArrayList classIds = new ArrayList();
    synchronized(allowedObjectsSyncher)
    {
      if(allowedObjects != null)
      {
        int len = allowedObjects.length;
        for (int i = 0; i < len; i++)
        {
          try
          {
            // Same resolution as getMailClasses, so with no failures the ids line up position by
            // position with those names.
            classIds.add(sessionController.getClassObject(allowedObjects[i]).getId());
          }
          catch (Exception exc)
          {
          }
        }        
      }
    }
    return classIds;
  }  

  public Long getMailboxSelectFromDate()
  {
    Long mailboxSelectFromDate = null;
    synchronized (mailboxSelectFromDateSyncher)
    {
      mailboxSelectFromDate = this.mailboxSelectFromDate;
    }
    return mailboxSelectFromDate;
  }
  
  /**
   * Builds into a temporary table and swaps it in at the end. A failure midway keeps the previous
   * table, or an empty table on the first call. Each property read falls back on its own: Active to false,
   * Type to "shared", and Name or StartFolder to absent.
   */
  private void initNamespaces() throws Exception
  {
    synchronized (namespacesSyncher)
    {
      try
      {
        Hashtable tempNamespacesHash = new Hashtable();

        MetaDb metaDb = sessionController.getMetaDbInstance();

        String[] namespaces = metaDb.listSimplePropertyBundle(METADB_BASEPATH + "/Namespaces");
        if (namespaces != null)
        {
          int len = namespaces.length;
          for (int i = 0; i < len; i++)
          {
            String mdbNamespacePath = METADB_BASEPATH + "/Namespaces/" + namespaces[i];
            
            // active?            
            boolean active = false;
            try
            {
              active = new Boolean(metaDb.getSimplePropertyValue(mdbNamespacePath
                  + "/Active")[0]).booleanValue();
            }
            catch(Throwable throwable){}
            
            if(active)
            {
              // namespace-name
              String name = null;
              try
              {
                name = metaDb.getSimplePropertyValue(mdbNamespacePath
                    + "/Name")[0];
              }
              catch(Throwable throwable){}
  
              // namespace-root folder
              String startPath = null;
              try
              {
                startPath = metaDb.getSimplePropertyValue(mdbNamespacePath
                    + "/StartFolder")[0];
                
                // replace ${USERNAME} within mdb-path with current loggin user
                startPath = startPath.replace("${USERNAME}",
                    sessionController.getLoginUser().getName());
                
              }
              catch (Throwable throwable){}
              
              FolderObjectClientBean startObject = null;
              if (startPath != null)
              {
                try
                {
                  // A found object that is not a folder fails the cast, is caught here, and leaves
                  // startObject null, so the namespace is skipped below.
                  startObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(startPath);
                }
                catch (Exception exc){}
              }
              
              // namespace-type
              String type = "shared";
              try
              {
                type = metaDb.getSimplePropertyValue(mdbNamespacePath
                    + "/Type")[0];
              }
              catch (Throwable throwable){}
              
              // if name and startObject not found, namespace is not supported 
              // it must be skipped
              if(name != null && startObject != null && startPath != null)
              {
                // 1 = personal, 2 = other users, 3 = shared
                int typeInt = 3;
                // The type match ignores case; "personal" gives 1, "otherusers" gives 2, and any
                // other text, including the default "shared", gives 3.
                if(type.equalsIgnoreCase("personal"))
                {
                  typeInt = 1;
                }
                else if(type.equalsIgnoreCase("otherusers"))
                {
                  typeInt = 2;
                }
                
                ImapNamespaceBean namespaceBean = new ImapNamespaceBean(name, typeInt, startPath, startObject);
  
                // Two entries with the same Name collapse into one, and the one processed later
                // replaces the earlier.
                tempNamespacesHash.put(name, namespaceBean);
              }
            }
          }
        }
        // Only reached when the loop completes, so readers never see a half-built table.
        namespacesHash = tempNamespacesHash;        
      }
      catch (Throwable t)
      {
        t.printStackTrace(System.err);
      }
    }
  }

  private void initSubscribeList()
  {
    synchronized (subscribedSyncher)
    {
      // The list is replaced before loading, so a failure below leaves only the ids added so far.
      subscribedList = new ArrayList();
      try
      {
        AppUserProfileObjectClientBean[] appSubscribed = sessionController.getLoginUser()
            .getApplicationUserProfilesWithWildcard("roiprotocols", "valdator.roiprotocols.imap.SubscribedList_%");

        if (appSubscribed != null)
        {
          int len = appSubscribed.length;
          for (int i = 0; i < len; i++)
          {
            // verify that the stored id belongs to an existing mailbox
            Long id = new Long(appSubscribed[i].getAppValue());
            GlobalObjectClientBean mailboxObject = null;
            try
            {
              mailboxObject = sessionController.getGlobalObjectById(id);
            }
            catch (Exception exc)
            {
            }

            // Only ids that still resolve to a global object are kept; the others have their
            // profile entry removed so they are not retried next time.
            if (mailboxObject != null)
            {
              subscribedList.add(id);
            }
            else
            // delete non existing subscribed object id
            {
              RoiTransactionHandler rth = null;
              try
              {
                new TransactionProperties();
                rth = new RoiTransactionHandler(TransactionProperties.getIMAPTransactionTimeout());
                // Each stale entry is deleted in its own transaction, so one failed delete does
                // not undo the others.
                rth.begin();
                appSubscribed[i].delete();
                rth.end();
                // Cleared after a successful end so the finally block aborts only when begin,
                // delete or end threw.
                rth = null;
              }
              catch (Exception exc)
              {
              }
              finally
              {
                try
                {
                  if (rth != null)
                  {
                    rth.abort();
                    rth = null;
                  }
                }
                catch (Exception exc)
                {
                }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
    }
  }

  private void storeSubscribedList()
  {
    try
    {
      // Works on a copy so the diff below can remove ids without touching the live list.
      ArrayList clonedSubscribedList = (ArrayList) subscribedList.clone();

      AppUserProfileObjectClientBean[] appSubscribed = sessionController.getLoginUser()
          .getApplicationUserProfilesWithWildcard("roiprotocols", "valdator.roiprotocols.imap.SubscribedList_%");

      // delete subscribed list UserProfiles, if subscribed id not available
      if (appSubscribed != null)
      {
        int len = appSubscribed.length;
        for (int i = 0; i < len; i++)
        {
          Long id = new Long(appSubscribed[i].getAppValue());
          // For example, with the list {5, 8} and stored entries {5, 9}, entry 9 is deleted, 5 is
          // matched and removed from the copy, and 8 is left to be created. A duplicate stored 5
          // would find 5 already removed from the copy and be deleted.
          if (!clonedSubscribedList.contains(id))
          {
            appSubscribed[i].delete();
          }
          else
          {
            clonedSubscribedList.remove(id);
          }

        }
      }
      
      // Whatever remains in the copy has no profile entry yet, so one is created per id.
      int len = clonedSubscribedList.size();
      for (int i = 0; i < len;i++)
      {
        String id = "" + ((Long) clonedSubscribedList.get(i)).longValue();
        
        AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
        auposf.setWithTransaction(true);
        auposf.setApplication("roiprotocols");
        // The keyword carries the id so it matches the wildcard pattern used when reading, and the
        // value repeats the id because readers parse only the value.
        auposf.setKeyword("valdator.roiprotocols.imap.SubscribedList_" + id);
        auposf.setValue(id);
        auposf.create();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
  }

  private void initAllowedObjects()
  {
    try
    {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      synchronized (allowedObjectsSyncher)
      {
        allowedObjects = metaDb.getSimplePropertyValue(METADB_BASEPATH + "/AllowedObjects");
      }
    }
    catch (Throwable t)
    {
      // Any failure to reach MetaDb falls back to allowing only the mail object class.
      allowedObjects = new String[]{MailObjectClientBean.CLASS_NAME};
    }
  }
  
  /**
   * Public so callers can recompute the bound against the current time; reload does not call it.
   */
  public void initMailboxSelectFrom()
  {
    synchronized (mailboxSelectFromDateSyncher)
    {
      long timespan = -1L;
      boolean foundAppTimespan = false;
      // first see if there is a user-specific setting

      try
      {
        AppUserProfileObjectClientBean appTimespan = sessionController.getLoginUser()
          .getApplicationUserProfile("roiprotocols", "valdator.roiprotocols.imap.MailboxSelectedTimespan");

        if (appTimespan != null)
        {
          timespan = Long.parseLong(appTimespan.getAppValue());
          foundAppTimespan = true;
        }
      }
      catch(Exception exc)
      {  
      }

      // The MetaDb value is used only when no user profile value could be read and parsed.
      if(!foundAppTimespan)
      {
        try
        {
          MetaDb metaDb = sessionController.getMetaDbInstance();
          timespan = Long.parseLong(metaDb.getSimplePropertyValue(ImapSettings.METADB_BASEPATH
             + "/MailboxSelectedTimespan")[0]);
        }
        catch (Throwable t){}
      }
      
      if (timespan > 0)
      {
        // timespan is a long, so the multiplication cannot overflow an int; 30 days gives 30 ×
        // 86,400,000 = 2,592,000,000 ms, and the bound becomes the current time minus that.
        timespan = timespan * 24 * 60 * 60 * 1000; // convert to milliseconds!
        mailboxSelectFromDate = new Long(System.currentTimeMillis() - timespan);
      }
      else
      {
        // Zero, a negative value, or no setting at all (timespan stays -1) means no date bound.
        mailboxSelectFromDate = null;
      }      
    }
  }  
}
