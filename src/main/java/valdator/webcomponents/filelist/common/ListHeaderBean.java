package valdator.webcomponents.filelist.common;

import java.util.ArrayList;

/**
 * The columns of a list ({@link ListHeaderTitleBean}) and the attribute it is sorted by.
 */
public class ListHeaderBean
{
  private ArrayList<ListHeaderTitleBean> headerTitleBeans = new ArrayList<ListHeaderTitleBean>();
  private String sortAttribute;

  public ListHeaderBean()
  {
  }

  public ArrayList<ListHeaderTitleBean> getHeaderTitleBeans()
  {
    return headerTitleBeans;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void setHeaderTitleBeans(ArrayList headerTitleBeans)
  {
    this.headerTitleBeans = headerTitleBeans;
  }

  public String getSortAttribute()
  {
    return sortAttribute;
  }

  public void setSortAttribute(String sortAttribute)
  {
    this.sortAttribute = sortAttribute;
  }

  /**
   * The column of the attribute, null if there is none.
   */
  public ListHeaderTitleBean getSortedHeaderTitleBean(String attribute)
  {
    if (attribute == null || headerTitleBeans == null)
      return null;
    for (ListHeaderTitleBean t : headerTitleBeans)
    {
      if (attribute.equals(t.getAttributeName()))
        return t;
    }
    return null;
  }
}
