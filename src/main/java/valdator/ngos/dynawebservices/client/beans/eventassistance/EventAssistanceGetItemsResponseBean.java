package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSEventAssistanceService.eventAssistanceGetItems: the items of the page and their count.
 */
public class EventAssistanceGetItemsResponseBean extends DynaGenericResponseBean
{
  private EventAssistanceBean[] eventAssistanceBeans;
  private int resultCount;

  public EventAssistanceBean[] getEventAssistanceBeans()
  {
    return this.eventAssistanceBeans;
  }

  public void setEventAssistanceBeans(EventAssistanceBean[] eventAssistanceBeans)
  {
    this.eventAssistanceBeans = eventAssistanceBeans;
  }

  public int getResultCount()
  {
    return this.resultCount;
  }

  public void setResultCount(int resultCount)
  {
    this.resultCount = resultCount;
  }
}
