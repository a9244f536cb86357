package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSEventAssistanceService.eventAssistanceIsUserControlObject: the user (none: the one
 * logged in) and the object.
 */
public class EventAssistanceIsUserControlObjectRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean user;
  private ObjectLookupBean object;

  public ObjectLookupBean getUser()
  {
    return this.user;
  }

  public void setUser(ObjectLookupBean user)
  {
    this.user = user;
  }

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }
}
