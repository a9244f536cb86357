package valdator.ngos.dynawebservices.client.beans.items;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSItemsService.getItemsAttributes: the objects whose attributes are read.
 */
public class GetItemsAttributesRequestBean extends BaseItemsRequestBean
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
