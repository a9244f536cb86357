package valdator.webcomponents.filelist.loadhelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.actionforms.ListActionForm;
import valdator.webcomponents.filelist.common.ListArrayList;
import valdator.webcomponents.filelist.common.ListControllerHelper;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListItemContainer;
import valdator.webcomponents.filelist.common.ListNavigationBean;
import valdator.webcomponents.filelist.common.ListSortHelper;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;
import valdator.webcomponents.filelist.entrybeans.FileListEntryBean;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Makes the rows of a list from item containers: the controllers configured for each container's
 * area, object, parent and display identifier (see {@link ListControllerHelper}) make and show
 * the row.
 */
public class FileListLoadHelper
{
  protected WebContext webContext;
  protected HttpServletRequest request;
  private ListControllerHelper controllerHelper;

  public FileListLoadHelper(WebContext webContext, HttpServletRequest request)
  {
    this.webContext = webContext;
    this.request = request;
  }

  protected ListControllerHelper getControllerHelper() throws Exception
  {
    if (controllerHelper == null)
      controllerHelper = new ListControllerHelper(request);
    return controllerHelper;
  }

  /**
   * The rows of the containers from startPos on, at most count of them, each showing the columns
   * of headerList (may be null).
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public ArrayList getItemListWithHeader(String chainId, ListItemContainer[] itemContainer, int startPos, int count,
      ArrayList headerList) throws Exception
  {
    ListArrayList al = new ListArrayList();
    if (itemContainer == null)
      return al;
    int end = (int) Math.min((long) itemContainer.length, (long) startPos + Math.max(0, count));
    for (int i = Math.max(0, startPos); i < end; i++)
    {
      ListItemContainer c = itemContainer[i];
      if (c == null)
        continue;
      ListEntryBean entryBean = makeEntry(c, c.getObject(), c.getObjectName(), c.getParentObjectName(), i, headerList);
      if (entryBean == null)
        continue;
      if (c.getOriginalObject() != null)
        entryBean.setOriginalObject(c.getOriginalObject());
      if (c.getSubObject() != null)
      {
        ListEntryBean sub = makeEntry(c, c.getSubObject(), c.getSubObjectName(), c.getObjectName(), i, headerList);
        if (sub != null)
        {
          sub.setOriginalObject(c.getSubObject());
          entryBean.setSubEntryBean(sub);
        }
      }
      al.add(entryBean);
    }
    return al;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private ListEntryBean makeEntry(ListItemContainer c, Object object, String objectName, String parentName, int uniqueId,
      ArrayList headerList) throws Exception
  {
    ListControllerHelper helper = getControllerHelper();
    ListEntryControlBean control = helper.getEntryControllerConfig(c.getAreaName(), objectName, parentName, c.getDisplayIdentifier());
    if (control == null)
      return null;
    ListEntryBean entryBean = helper.getEntryController(control).fillEntryBean(webContext, object);
    if (entryBean == null)
      return null;
    ListDisplayControllerInterface display = helper.getDisplayController(control);
    entryBean.setDisplayController(display);
    entryBean.setTileName(control.getTileName());
    entryBean.setUniqueId(uniqueId);
    if (headerList != null)
      entryBean.setListHeader((java.util.List<ListHeaderTitleBean>) headerList);
    return entryBean;
  }

  /**
   * The paging of a list of itemCount rows, pages of maxListCount rows, the page shown starting at
   * startPos; kept in the list form too.
   */
  public ListNavigationBean createListNavigation(int startPos, int maxListCount, int itemCount, ListActionForm listForm)
      throws Exception
  {
    ListNavigationBean nav = new ListNavigationBean(startPos, maxListCount, itemCount);
    if (listForm != null)
    {
      listForm.setListNavigation(nav);
      listForm.setPosition(nav.getStartPos());
    }
    return nav;
  }

  /**
   * Sorts the form's rows by its sort attribute (else the header's), in the direction of that
   * column.
   */
  @SuppressWarnings("rawtypes")
  public void sortList(ListActionForm listForm)
  {
    ArrayList items = listForm.getItemList();
    ListHeaderBean header = listForm.getListHeader();
    String attribute = listForm.getSortAttribute();
    if (attribute == null && header != null)
      attribute = header.getSortAttribute();
    if (items == null || attribute == null)
      return;
    ListHeaderTitleBean title = header == null ? null : header.getSortedHeaderTitleBean(attribute);
    int direction = title == null ? ListHeaderTitleBean.SORT_DIRECTION_ASC : title.getSortDirection();
    new ListSortHelper().performSort(items, attribute, direction);
  }

  /**
   * Puts the rows of folders before the others, keeping their order.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void sortFolderList(ListActionForm listForm)
  {
    ArrayList items = listForm.getItemList();
    if (items == null)
      return;
    Collections.sort(items, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        return folder(o1) == folder(o2) ? 0 : (folder(o1) ? -1 : 1);
      }

      private boolean folder(Object o)
      {
        return o instanceof FileListEntryBean && ((FileListEntryBean) o).getIsFolder();
      }
    });
  }
}
