package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSEventAssistanceService.eventAssistanceHasNewItems: whether there are items not seen yet.
 */
public class EventAssistanceHasNewItemsResponseBean extends DynaGenericResponseBean
{
  private boolean hasNewItems;

  public boolean getHasNewItems()
  {
    return this.hasNewItems;
  }

  public void setHasNewItems(boolean hasNewItems)
  {
    this.hasNewItems = hasNewItems;
  }
}
