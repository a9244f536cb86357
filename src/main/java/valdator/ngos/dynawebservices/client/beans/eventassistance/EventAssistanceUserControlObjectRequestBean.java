package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of the user control calls of NgOSEventAssistanceService: the user (none: the one logged in), the
 * objects watched and the attributes to return of each.
 */
public class EventAssistanceUserControlObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean user;
  private ObjectLookupBean[] objects;
  private String[] requestAttributes;

  public ObjectLookupBean getUser()
  {
    return this.user;
  }

  public void setUser(ObjectLookupBean user)
  {
    this.user = user;
  }

  public ObjectLookupBean[] getObjects()
  {
    return this.objects;
  }

  public void setObjects(ObjectLookupBean[] objects)
  {
    this.objects = objects;
  }

  public String[] getRequestAttributes()
  {
    return this.requestAttributes;
  }

  public void setRequestAttributes(String[] requestAttributes)
  {
    this.requestAttributes = requestAttributes;
  }
}
