package valdator.roiprotocols.imap.server.beans;

import java.io.Serializable;

/**
 * The counts of a mailbox as reported by SELECT/EXAMINE and STATUS (see
 * ImapMailboxBean.getMailboxStatus).
 */
public class ImapMailboxStatusBean implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long mailboxId = null;

  private int mailCount = 0;

  private int recentCount = 0;

  private int unseenCount = 0;

  private int firstUnseenID = 0;

  private long nextUID = 0;

  public Long getMailboxId()
  {
    return mailboxId;
  }

  public void setMailboxId(Long mailboxId)
  {
    this.mailboxId = mailboxId;
  }

  public int getMailCount()
  {
    return mailCount;
  }

  public void setMailCount(int mailCount)
  {
    this.mailCount = mailCount;
  }

  public int getRecentCount()
  {
    return recentCount;
  }

  public void setRecentCount(int recentCount)
  {
    this.recentCount = recentCount;
  }

  public int getUnseenCount()
  {
    return unseenCount;
  }

  public void setUnseenCount(int unseenCount)
  {
    this.unseenCount = unseenCount;
  }

  public int getFirstUnseenID()
  {
    return firstUnseenID;
  }

  public void setFirstUnseenID(int firstUnseenID)
  {
    this.firstUnseenID = firstUnseenID;
  }

  public long getNextUID()
  {
    return nextUID;
  }

  public void setNextUID(long nextUID)
  {
    this.nextUID = nextUID;
  }
}
