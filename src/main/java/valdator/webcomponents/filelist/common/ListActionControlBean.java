package valdator.webcomponents.filelist.common;

/**
 * Which action opens an object selected in a list: chosen by object name, area name and display
 * identifier ("*" or null matching any).
 */
public class ListActionControlBean
{
  private String objectName;
  private String areaName;
  private String displayIdentifier;
  private String action;

  public String getObjectName()
  {
    return objectName;
  }

  public void setObjectName(String objectName)
  {
    this.objectName = objectName;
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

  public void setDisplayIdentifier(String displayIdentifier)
  {
    this.displayIdentifier = displayIdentifier;
  }

  public String getAction()
  {
    return action;
  }

  public void setAction(String action)
  {
    this.action = action;
  }
}
