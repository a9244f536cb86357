package valdator.webcomponents.filelist.entrybeans;

import java.util.Hashtable;
import java.util.List;

import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;

/**
 * One row of a list: the object it shows, its id, free attributes, and how it is shown (display
 * controller, tile, symbol, the list's columns); a row may carry a sub row (e.g. the object a link
 * points to).
 */
public class ListEntryBean
{
  protected Object object;
  protected Object originalObject;
  protected String id;
  protected Hashtable<String, Object> attributes = new Hashtable<String, Object>();
  private ListDisplayControllerInterface displayController;
  private List<ListHeaderTitleBean> listHeader;
  private ListEntryBean subEntryBean;
  private String symbol;
  private String tileName;
  private int uniqueId;

  public ListEntryBean(Object object)
  {
    this.object = object;
  }

  public Object getObject()
  {
    return object;
  }

  public void setObject(Object object)
  {
    this.object = object;
  }

  public Object getOriginalObject()
  {
    return originalObject;
  }

  public void setOriginalObject(Object originalObject)
  {
    this.originalObject = originalObject;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  /**
   * Sets an attribute; null removes it.
   */
  public void setAttribute(String name, Object value)
  {
    if (value == null)
      attributes.remove(name);
    else
      attributes.put(name, value);
  }

  public Object getAttribute(String name)
  {
    return attributes.get(name);
  }

  public Hashtable<String, Object> getAttributes()
  {
    return attributes;
  }

  public ListDisplayControllerInterface getDisplayController()
  {
    return displayController;
  }

  public void setDisplayController(ListDisplayControllerInterface displayController)
  {
    this.displayController = displayController;
  }

  /**
   * The columns of the list the row is shown in.
   */
  public List<ListHeaderTitleBean> getListHeader()
  {
    return listHeader;
  }

  public void setListHeader(List<ListHeaderTitleBean> listHeader)
  {
    this.listHeader = listHeader;
  }

  public ListEntryBean getSubEntryBean()
  {
    return subEntryBean;
  }

  public void setSubEntryBean(ListEntryBean subEntryBean)
  {
    this.subEntryBean = subEntryBean;
  }

  public String getSymbol()
  {
    return symbol;
  }

  public void setSymbol(String symbol)
  {
    this.symbol = symbol;
  }

  public String getTileName()
  {
    return tileName;
  }

  public void setTileName(String tileName)
  {
    this.tileName = tileName;
  }

  public int getUniqueId()
  {
    return uniqueId;
  }

  public void setUniqueId(int uniqueId)
  {
    this.uniqueId = uniqueId;
  }
}
