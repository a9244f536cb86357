package valdator.ngos.dynawebservices.client.beans.eventassistance;

/**
 * Response of NgOSEventAssistanceService.eventAssistanceHasNewItemsExtended: besides the flag, the time,
 * text, object type text, action text and originator of the newest item.
 */
public class EventAssistanceHasNewItemsExtendedResponseBean extends EventAssistanceHasNewItemsResponseBean
{
  private long lastItemTime;
  private String lastItemText;
  private String lastItemObjectText;
  private boolean isMail;
  private String actionText;
  private String who;

  public long getLastItemTime()
  {
    return this.lastItemTime;
  }

  public void setLastItemTime(long lastItemTime)
  {
    this.lastItemTime = lastItemTime;
  }

  public String getLastItemText()
  {
    return this.lastItemText;
  }

  public void setLastItemText(String lastItemText)
  {
    this.lastItemText = lastItemText;
  }

  public String getLastItemObjectText()
  {
    return this.lastItemObjectText;
  }

  public void setLastItemObjectText(String lastItemObjectText)
  {
    this.lastItemObjectText = lastItemObjectText;
  }

  public boolean getIsMail()
  {
    return this.isMail;
  }

  public void setIsMail(boolean isMail)
  {
    this.isMail = isMail;
  }

  public String getActionText()
  {
    return this.actionText;
  }

  public void setActionText(String actionText)
  {
    this.actionText = actionText;
  }

  public String getWho()
  {
    return this.who;
  }

  public void setWho(String who)
  {
    this.who = who;
  }
}
