package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSEventAssistanceService.eventAssistanceDeleteItems: the objects whose items are marked
 * read.
 */
public class EventAssistanceDeleteItemsRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean[] objects;

  public ObjectLookupBean[] getObjects()
  {
    return this.objects;
  }

  public void setObjects(ObjectLookupBean[] objects)
  {
    this.objects = objects;
  }
}
