package valdator.ngos.dynawebservices.client.beans.items;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSItemsService.getItemsCountFromFolder: the number of items.
 */
public class GetItemsCountFromFolderResponseBean extends DynaGenericResponseBean
{
  private int resultCount;

  public int getResultCount()
  {
    return this.resultCount;
  }

  public void setResultCount(int resultCount)
  {
    this.resultCount = resultCount;
  }
}
