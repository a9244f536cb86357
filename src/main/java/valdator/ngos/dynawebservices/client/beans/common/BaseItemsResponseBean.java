package valdator.ngos.dynawebservices.client.beans.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Base of the responses listing items: the items and their count.
 */
public class BaseItemsResponseBean extends DynaGenericResponseBean
{
  private ItemBean[] items;
  private int resultCount;

  public ItemBean[] getItems()
  {
    return this.items;
  }

  public void setItems(ItemBean[] items)
  {
    this.items = items;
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
