package valdator.roiprotocols.imap.server.beans;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;
import java.io.Serializable;

/**
 * One message of a mailbox as the IMAP server keeps it: its UID (the id of the folder relation
 * mailbox -> mail), the id of the mail object, the internal date (creation) and the RFC822 date
 * (sent date), and the flags. Writers of the flags lock messageSyncer so that readers never see
 * a partly updated bean.
 */
public class ImapMessageBean implements Serializable
{
  private static final long serialVersionUID = 1L;

  public Object messageSyncer = new Object[0];

  private Long uniqueId = null;

  private Long objectId = null;

  private long internalDate = 0;

  private long rfc822Date = 0;

  private boolean isAnswered = false;

  private boolean isFlagged = false;

  private boolean isDeleted = false;

  private boolean isSeen = false;

  private boolean isDraft = false;

  private boolean isRecent = false;

  private boolean isExpunged = false;

  public ImapMessageBean(Long uniqueId, Long objectId, long internalDate, long rfc822Date, boolean isAnswered, boolean isFlagged,
      boolean isDeleted, boolean isSeen, boolean isDraft, boolean isRecent)
  {
    this.uniqueId = uniqueId;
    this.objectId = objectId;
    this.internalDate = internalDate;
    this.rfc822Date = rfc822Date;
    this.isAnswered = isAnswered;
    this.isFlagged = isFlagged;
    this.isDeleted = isDeleted;
    this.isSeen = isSeen;
    this.isDraft = isDraft;
    this.isRecent = isRecent;
  }

  /**
   * Takes the dates and flags of a freshly read bean of the same message.
   */
  public void update(ImapMessageBean messageBean)
  {
    synchronized (messageSyncer)
    {
      this.internalDate = messageBean.getInternalDate();
      this.rfc822Date = messageBean.getRFC822Date();
      this.isAnswered = messageBean.getIsAnswered();
      this.isFlagged = messageBean.getIsFlagged();
      this.isDeleted = messageBean.getIsDeleted();
      this.isSeen = messageBean.getIsSeen();
      this.isDraft = messageBean.getIsDraft();
      this.isRecent = messageBean.getIsRecent();
      this.isExpunged = messageBean.getIsExpunged();
    }
  }

  /**
   * The flag list of FETCH FLAGS, e.g. "\Seen \Deleted". \Recent is reported only to the
   * connection that holds the \Recent flags of the mailbox selected.
   */
  public String getFlags(ImapConnectionBean connectionBean)
  {
    StringBuffer flags = new StringBuffer();
    synchronized (messageSyncer)
    {
      if (isAnswered)
        appendFlag(flags, "\\Answered");
      if (isFlagged)
        appendFlag(flags, "\\Flagged");
      if (isDeleted)
        appendFlag(flags, "\\Deleted");
      if (isSeen)
        appendFlag(flags, "\\Seen");
      if (isDraft)
        appendFlag(flags, "\\Draft");
      if (isRecent && connectionBean != null && connectionBean.getSelectedMailboxBean() != null
          && connectionBean.getSelectedMailboxBean().isRecentConnection())
        appendFlag(flags, "\\Recent");
    }
    return flags.toString();
  }

  private void appendFlag(StringBuffer flags, String flag)
  {
    if (flags.length() > 0)
      flags.append(" ");
    flags.append(flag);
  }

  public MailObjectClientBean getMailObject(SessionController sessionController) throws Exception
  {
    return (MailObjectClientBean) sessionController.getGlobalObjectById(objectId);
  }

  /**
   * The message as stored (RFC822), read without counting an access: \Seen is set by the FETCH
   * command itself where the protocol asks for it.
   */
  public InputStream getContentStream(SessionController sessionController) throws Exception
  {
    MailObjectClientBean mailObject = getMailObject(sessionController);
    mailObject.setRFCMode(true);
    return mailObject.getRFC822Stream();
  }

  public long getRFC822Size(SessionController sessionController) throws Exception
  {
    return getMailObject(sessionController).getContentSize();
  }

  public Long getUniqueId()
  {
    return uniqueId;
  }

  public Long getObjectId()
  {
    return objectId;
  }

  public long getInternalDate()
  {
    return internalDate;
  }

  public long getRFC822Date()
  {
    return rfc822Date;
  }

  public boolean getIsAnswered()
  {
    return isAnswered;
  }

  public void setIsAnswered(boolean isAnswered)
  {
    this.isAnswered = isAnswered;
  }

  public boolean getIsFlagged()
  {
    return isFlagged;
  }

  public void setIsFlagged(boolean isFlagged)
  {
    this.isFlagged = isFlagged;
  }

  public boolean getIsDeleted()
  {
    return isDeleted;
  }

  public void setIsDeleted(boolean isDeleted)
  {
    this.isDeleted = isDeleted;
  }

  public boolean getIsSeen()
  {
    return isSeen;
  }

  public void setIsSeen(boolean isSeen)
  {
    this.isSeen = isSeen;
  }

  public boolean getIsDraft()
  {
    return isDraft;
  }

  public void setIsDraft(boolean isDraft)
  {
    this.isDraft = isDraft;
  }

  public boolean getIsRecent()
  {
    return isRecent;
  }

  public void setIsRecent(boolean isRecent)
  {
    this.isRecent = isRecent;
  }

  public boolean getIsExpunged()
  {
    return isExpunged;
  }

  public void setIsExpunged(boolean isExpunged)
  {
    this.isExpunged = isExpunged;
  }
}
