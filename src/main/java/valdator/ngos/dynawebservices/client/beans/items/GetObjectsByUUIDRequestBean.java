package valdator.ngos.dynawebservices.client.beans.items;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of NgOSItemsService.getObjectsByUUID: the UUID and the attributes to return of each object.
 */
public class GetObjectsByUUIDRequestBean extends DynaGenericRequestBean
{
  private String uuid;
  private String[] requestAttributes;

  public String getUuid()
  {
    return this.uuid;
  }

  public void setUuid(String uuid)
  {
    this.uuid = uuid;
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
