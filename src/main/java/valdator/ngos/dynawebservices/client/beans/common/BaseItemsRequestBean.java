package valdator.ngos.dynawebservices.client.beans.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Base of the requests listing items: the attributes to return of each item and the page (first item,
 * number of items; 0: all).
 */
public class BaseItemsRequestBean extends DynaGenericRequestBean
{
  private String[] requestAttributes;
  private int startItem;
  private int itemsPerRequest;

  public String[] getRequestAttributes()
  {
    return this.requestAttributes;
  }

  public void setRequestAttributes(String[] requestAttributes)
  {
    this.requestAttributes = requestAttributes;
  }

  public int getStartItem()
  {
    return this.startItem;
  }

  public void setStartItem(int startItem)
  {
    this.startItem = startItem;
  }

  public int getItemsPerRequest()
  {
    return this.itemsPerRequest;
  }

  public void setItemsPerRequest(int itemsPerRequest)
  {
    this.itemsPerRequest = itemsPerRequest;
  }
}
