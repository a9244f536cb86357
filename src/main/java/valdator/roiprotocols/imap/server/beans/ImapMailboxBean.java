/*
 * Keeps the message beans of one mailbox keyed by unique id and derives IMAP views from them.
 * select builds a sorted selection snapshot, and getMailboxStatus counts all, unseen and recent
 * messages. Deleting a bean marks it expunged and moves it from the live table into a GenericCache
 * named after the index given to the constructor. getMessageBean falls back to that cache, so an
 * expunged message can still be resolved by uid. The add, update, delete, lookup, select and
 * status methods all lock mailboxSyncer, and the folder object is fetched on demand from the
 * stored id.
 */
package valdator.roiprotocols.imap.server.beans;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class ImapMailboxBean implements Serializable
{
  private Long id = null;
  private String name = null;

  private boolean isReadOnly = false;

  private Hashtable messageBeans = new Hashtable();

  /**
   * Suffix of the GenericCache name, so mailboxes built with the same index share one expunged
   * cache.
   */
  private long gcExpungedIndex = 0;

  /**
   * Arrays are serializable while a plain Object is not, so this lock does not block serializing
   * the bean.
   */
  private Object mailboxSyncer = new Object[0];

  private static Logger logger = Logger.getLogger(ImapMailboxBean.class);

  private static final long serialVersionUID = 1L;

  public ImapMailboxBean(long genericCacheIndex)
  {
    this.gcExpungedIndex = genericCacheIndex;
  }

  public void addMessageBean(ImapMessageBean messageBean)
  {
    synchronized (mailboxSyncer)
    {
      Long uniqueId = messageBean.getUniqueId();
      // An existing bean for the same uid is kept, not replaced; use updateMessageBean to change
      // it.
      if (!messageBeans.containsKey(uniqueId))
      {
        messageBeans.put(uniqueId, messageBean);
      }
    }
  }

  public void updateMessageBean(ImapMessageBean messageBean) throws Exception
  {
    synchronized (mailboxSyncer)
    {
      // Uses getMessageBean, so an already expunged bean found in the cache is updated as well.
      ImapMessageBean updateMessageBean = getMessageBean(messageBean.getUniqueId());

      if (updateMessageBean != null)
      {
        updateMessageBean.update(messageBean);
      }
      else
      {
        if(logger.isDebugEnabled())
          logger.debug("IMAP #? MessageBean (uid=" + messageBean.getUniqueId() + ") is not available for update!");
      }
    }
  }

  public void deleteMessageBean(Long uniqueId)
  {
    synchronized (mailboxSyncer)
    {
      ImapMessageBean messageBean = getMessageBean(uniqueId);

      if (messageBean != null)
      {
        messageBean.setIsExpunged(true);
        // Both this call and the one in getMessageBean use the same name and arguments, so they
        // reach the same cache.
        GenericCache gc = GenericCache.getInstance("IMAPExpunged_" + gcExpungedIndex, 1000, 10000, 1000 * 60 * 31);
        gc.put(uniqueId, messageBean);

        // The bean leaves the live table, so select and the default status no longer count it,
        // though lookups by uid still find it.
        messageBeans.remove(uniqueId);
      }
    }
  }

  public ImapMessageBean getMessageBean(Long uniqueId)
  {
    synchronized (mailboxSyncer)
    {
      if (messageBeans.containsKey(uniqueId))
      {
        return (ImapMessageBean) messageBeans.get(uniqueId);
      }
      else
      {
        GenericCache gc = GenericCache.getInstance("IMAPExpunged_" + gcExpungedIndex, 1000, 10000, 1000 * 60 * 31);
        return (ImapMessageBean) gc.get(uniqueId);
      }
    }
  }

  public FolderObjectClientBean getMailboxObject(SessionController sessionController) throws Exception
  {
    return (FolderObjectClientBean) sessionController.getGlobalObjectById(id);
  }

  public ImapSelectedMailboxBean select(ImapConnectionBean connectionBean, boolean isRecentConnection)
  {
    ImapSelectedMailboxBean bean = null;

    synchronized (mailboxSyncer)
    {
      ArrayList sequenceIds = Collections.list(messageBeans.keys());
      // Ascending uids, so the message at list position i has IMAP sequence number i + 1.
      Collections.sort(sequenceIds);

      ArrayList deletedIds = new ArrayList();
      ArrayList recentIds = new ArrayList();

      int len = sequenceIds.size();
      for (int i = 0; i < len; i++)
      {
        Long uid = (Long) sequenceIds.get(i);
        ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(uid);

        if (messageBean.getIsDeleted())
        {
          deletedIds.add(uid);
        }
        // Recent ids are collected only for the connection that owns the recent flags; other
        // connections get an empty list.
        if (isRecentConnection && messageBean.getIsRecent())
        {
          recentIds.add(uid);
        }
      }

      bean = new ImapSelectedMailboxBean(sequenceIds, deletedIds, recentIds, isRecentConnection, this, connectionBean);
    }
    return bean;
  }

  public ImapMailboxStatusBean getMailboxStatus(ImapConnectionBean connectionBean) throws Exception
  {
    long recentConnectionId = connectionBean.getImapSession().getRecentConnectionId(id);
    boolean doCountRecent = false;

    // -1 means no connection claimed recent messages for this mailbox yet; otherwise only the
    // claiming connection sees a recent count.
    if (recentConnectionId == -1 || recentConnectionId == connectionBean.getConnectionId())
    {
      doCountRecent = true;
    }

    return getMailboxStatus(null, connectionBean, doCountRecent);
  }

  public ImapMailboxStatusBean getMailboxStatus(ArrayList uidList, ImapConnectionBean connectionBean,
      boolean doCountRecent) throws Exception
  {
    ImapMailboxStatusBean statusBean = null;
    synchronized (mailboxSyncer)
    {
      statusBean = new ImapMailboxStatusBean();

      // A null uidList means the whole live table in ascending uid order; a caller-supplied list
      // is used as given.
      if (uidList == null)
      {
        uidList = Collections.list(messageBeans.keys());
        Collections.sort(uidList);
      }

      statusBean.setMailboxId(id);
      int mailCount = uidList.size();
      statusBean.setMailCount(mailCount);

      long nextUID = 0;
      if (mailCount > 0)
      {
        // For example, uids {3, 7, 9} give a next UID of 10; an empty list leaves it at 0.
        nextUID = ((Long) Collections.max(uidList)).longValue() + 1;
      }
      statusBean.setNextUID(nextUID);

      int unseenCount = 0;
      int recentCount = 0;
      boolean foundFirstUnseenUID = false;

      int uidLen = uidList.size();
      for (int i = 0; i < uidLen; i++)
      {
        Long uid = (Long) uidList.get(i);

        ImapMessageBean messageBean = getMessageBean(uid);
        // A uid that resolves to no bean is still included in mailCount but is skipped for the
        // unseen and recent counts.
        if (messageBean == null)
          continue;

        if (!messageBean.getIsSeen())
        {
          unseenCount++;
          if (!foundFirstUnseenUID)
          {
            // Stores the 1-based position in uidList, not the uid; if uid 7 above were the first
            // unseen, this would be 2.
            statusBean.setFirstUnseenID(i + 1);
            foundFirstUnseenUID = true;
          }
        }

        if (doCountRecent && messageBean.getIsRecent())
          recentCount++;
      }

      statusBean.setUnseenCount(unseenCount);
      statusBean.setRecentCount(recentCount);
    }
    return statusBean;
  }

  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Hashtable getMessageBeans()
  {
    return messageBeans;
  }

  public void setMessageBeans(Hashtable messageBeans)
  {
    this.messageBeans = messageBeans;
  }

  public boolean getIsReadOnly()
  {
    return isReadOnly;
  }

  public void setIsReadOnly(boolean isReadOnly)
  {
    this.isReadOnly = isReadOnly;
  }
}
