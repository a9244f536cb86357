package valdator.webcomponents.filelist.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListNavigationBean;

/**
 * The form of a list: its rows, columns, sort attribute and paging.
 */
public class ListActionForm extends ActionForm
{
  private static final long serialVersionUID = 1L;

  @SuppressWarnings("rawtypes")
  private ArrayList itemList;
  private ListHeaderBean listHeader;
  private String sortAttribute;
  private ListNavigationBean listNavigation;
  private int position = 0;

  @SuppressWarnings("rawtypes")
  public ArrayList getItemList()
  {
    return itemList;
  }

  @SuppressWarnings("rawtypes")
  public void setItemList(ArrayList itemList)
  {
    this.itemList = itemList;
  }

  public ListHeaderBean getListHeader()
  {
    return listHeader;
  }

  public void setListHeader(ListHeaderBean listHeader)
  {
    this.listHeader = listHeader;
  }

  public String getSortAttribute()
  {
    return sortAttribute;
  }

  public void setSortAttribute(String sortAttribute)
  {
    this.sortAttribute = sortAttribute;
  }

  public ListNavigationBean getListNavigation()
  {
    return listNavigation;
  }

  public void setListNavigation(ListNavigationBean listNavigation)
  {
    this.listNavigation = listNavigation;
  }

  /** index of the first row shown */
  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }
}
