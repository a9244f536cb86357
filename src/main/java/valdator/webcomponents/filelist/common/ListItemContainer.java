package valdator.webcomponents.filelist.common;

/**
 * An object to be shown as a list row, with what selects the row's controllers: the area, the
 * object's name, its parent's name and the list's display identifier; a row may have a sub object
 * (e.g. the target of a link) and the original object it was found by.
 */
public class ListItemContainer
{
  protected Object obj;
  protected Object parentObj;
  protected Object subObj;
  protected Object originalObj;
  protected String areaName;
  protected String displayIdentifier;

  public ListItemContainer(Object obj, Object parentObj, String displayIdentifier)
  {
    this.obj = obj;
    this.parentObj = parentObj;
    this.displayIdentifier = displayIdentifier;
  }

  public Object getObject()
  {
    return obj;
  }

  public Object getParentObject()
  {
    return parentObj;
  }

  public Object getSubObject()
  {
    return subObj;
  }

  public void setSubObject(Object subObj)
  {
    this.subObj = subObj;
  }

  public Object getOriginalObject()
  {
    return originalObj;
  }

  public void setOriginalObject(Object originalObj)
  {
    this.originalObj = originalObj;
  }

  public String getAreaName()
  {
    return areaName;
  }

  public void setAreaName(String areaName)
  {
    this.areaName = areaName;
  }

  public String getDisplayIdentifier()
  {
    return displayIdentifier;
  }

  /** the name the object's controllers are configured by: its class's simple name */
  public String getObjectName()
  {
    return obj == null ? null : obj.getClass().getSimpleName();
  }

  public String getParentObjectName()
  {
    return parentObj == null ? null : parentObj.getClass().getSimpleName();
  }

  public String getSubObjectName()
  {
    return subObj == null ? null : subObj.getClass().getSimpleName();
  }
}
