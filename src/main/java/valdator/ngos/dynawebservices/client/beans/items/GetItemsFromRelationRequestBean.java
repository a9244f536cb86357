package valdator.ngos.dynawebservices.client.beans.items;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSItemsService.getItemsFromRelation: the object, the relation class and the direction
 * ("rightWard" or "leftWard").
 */
public class GetItemsFromRelationRequestBean extends BaseItemsRequestBean
{
  private ObjectLookupBean object;
  private String relationClass;
  private String listDirection;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public String getRelationClass()
  {
    return this.relationClass;
  }

  public void setRelationClass(String relationClass)
  {
    this.relationClass = relationClass;
  }

  public String getListDirection()
  {
    return this.listDirection;
  }

  public void setListDirection(String listDirection)
  {
    this.listDirection = listDirection;
  }
}
