package valdator.webcomponents.filelist.common;

/**
 * One column of a list: the attribute it shows, its title (a text key), whether and how it is
 * sorted, its width and alignment.
 */
public class ListHeaderTitleBean
{
  public static final int SORT_DIRECTION_ASC = 1;
  public static final int SORT_DIRECTION_DESC = 2;

  private ListHeaderBean headerBean;
  private String attributeName;
  private String title;
  private boolean sortable;
  private String width;
  private String orientation;
  private int sortDirection = SORT_DIRECTION_ASC;
  private boolean dynamicColumn = false;

  /**
   * @param defaultSort the list is sorted by this column unless the header names another
   */
  public ListHeaderTitleBean(ListHeaderBean headerBean, String attributeName, String title, boolean sortable,
      String width, String orientation, boolean defaultSort)
  {
    this.headerBean = headerBean;
    this.attributeName = attributeName;
    this.title = title;
    this.sortable = sortable;
    this.width = width;
    this.orientation = orientation;
    if (defaultSort && headerBean != null && headerBean.getSortAttribute() == null)
      headerBean.setSortAttribute(attributeName);
  }

  public ListHeaderBean getHeaderBean()
  {
    return headerBean;
  }

  public String getAttributeName()
  {
    return attributeName;
  }

  public String getTitle()
  {
    return title;
  }

  public boolean isSortable()
  {
    return sortable;
  }

  public String getWidth()
  {
    return width;
  }

  public String getOrientation()
  {
    return orientation;
  }

  public int getSortDirection()
  {
    return sortDirection;
  }

  public void setSortDirection(int sortDirection)
  {
    this.sortDirection = sortDirection;
  }

  /**
   * Whether the list is sorted by this column now.
   */
  public boolean isSorted()
  {
    return headerBean != null && attributeName != null && attributeName.equals(headerBean.getSortAttribute());
  }

  public boolean isDynamicColumn()
  {
    return dynamicColumn;
  }

  public void setDynamicColumn(boolean dynamicColumn)
  {
    this.dynamicColumn = dynamicColumn;
  }
}
