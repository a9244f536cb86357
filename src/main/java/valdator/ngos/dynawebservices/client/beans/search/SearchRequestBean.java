package valdator.ngos.dynawebservices.client.beans.search;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;

/**
 * Request of SearchService.search: the query and the folder the hits must lie in (optional).
 */
public class SearchRequestBean extends BaseItemsRequestBean
{
  private String query;
  private String startPath;

  public String getQuery()
  {
    return this.query;
  }

  public void setQuery(String query)
  {
    this.query = query;
  }

  public String getStartPath()
  {
    return this.startPath;
  }

  public void setStartPath(String startPath)
  {
    this.startPath = startPath;
  }
}
