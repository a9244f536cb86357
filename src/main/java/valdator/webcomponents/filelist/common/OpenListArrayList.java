package valdator.webcomponents.filelist.common;

import java.util.ArrayList;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * A list over source objects whose rows are made only when they are needed: get(i) makes the row
 * of source object i with {@link #getListEntry(Object, OpenListInfoBean, int)} the first time;
 * {@link #preFill(int)} makes the rows of the page shown (from the position on).
 */
public abstract class OpenListArrayList extends ListArrayList<ListEntryBean>
{
  private static final long serialVersionUID = 1L;

  protected WebContext webContext;
  protected ArrayList<?> sourceList;
  /** rows per page */
  protected int displayCount;
  protected OpenListInfoBean openListInfoBean;
  private ListEntryBean[] entries;
  private ListNavigationBean listNavigation;

  public OpenListArrayList(WebContext webContext, ArrayList<?> sourceList, int displayCount, OpenListInfoBean openListInfoBean)
  {
    this.webContext = webContext;
    this.sourceList = sourceList != null ? sourceList : new ArrayList<Object>();
    this.displayCount = displayCount;
    this.openListInfoBean = openListInfoBean;
    this.entries = new ListEntryBean[this.sourceList.size()];
  }

  /**
   * The row of the source object (null if none can be made).
   */
  public abstract ListEntryBean getListEntry(Object sourceObject, OpenListInfoBean openListInfoBean, int uniqueId);

  /**
   * Makes the rows of the page: count rows from the position on.
   */
  public void preFill(int count)
  {
    int end = Math.min(sourceList.size(), getPosition() + count);
    for (int i = getPosition(); i < end; i++)
      get(i);
  }

  @Override
  public synchronized ListEntryBean get(int index)
  {
    if (index < 0 || index >= entries.length)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + entries.length);
    if (entries[index] == null)
      entries[index] = getListEntry(sourceList.get(index), openListInfoBean, index);
    return entries[index];
  }

  @Override
  public int size()
  {
    return entries.length;
  }

  @Override
  public boolean isEmpty()
  {
    return entries.length == 0;
  }

  @Override
  public java.util.Iterator<ListEntryBean> iterator()
  {
    return new java.util.Iterator<ListEntryBean>()
    {
      private int i = 0;

      public boolean hasNext()
      {
        return i < size();
      }

      public ListEntryBean next()
      {
        return get(i++);
      }
    };
  }

  public ArrayList<?> getSourceList()
  {
    return sourceList;
  }

  public int getDisplayCount()
  {
    return displayCount;
  }

  public ListNavigationBean getListNavigation()
  {
    return listNavigation;
  }

  public void setListNavigation(ListNavigationBean listNavigation)
  {
    this.listNavigation = listNavigation;
  }
}
