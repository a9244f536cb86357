package valdator.webcomponents.filelist.common;

/**
 * Which controllers make and show the rows of an object in a list: chosen by area, object name,
 * parent object name and display identifier ("*" or null matching any).
 */
public class ListEntryControlBean
{
  private String areaName;
  private String objectName;
  private String parentObjectName;
  private String displayIdentifier;
  private String entryController;
  private String displayController;
  private String tileName;

  public String getAreaName()
  {
    return areaName;
  }

  public void setAreaName(String areaName)
  {
    this.areaName = areaName;
  }

  public String getObjectName()
  {
    return objectName;
  }

  public void setObjectName(String objectName)
  {
    this.objectName = objectName;
  }

  public String getParentObjectName()
  {
    return parentObjectName;
  }

  public void setParentObjectName(String parentObjectName)
  {
    this.parentObjectName = parentObjectName;
  }

  public String getDisplayIdentifier()
  {
    return displayIdentifier;
  }

  public void setDisplayIdentifier(String displayIdentifier)
  {
    this.displayIdentifier = displayIdentifier;
  }

  /** class name of the entry controller (a ListEntryControllerInterface) */
  public String getEntryController()
  {
    return entryController;
  }

  public void setEntryController(String entryController)
  {
    this.entryController = entryController;
  }

  /** class name of the display controller (a ListDisplayControllerInterface), may be null */
  public String getDisplayController()
  {
    return displayController;
  }

  public void setDisplayController(String displayController)
  {
    this.displayController = displayController;
  }

  /** the tile (view part) a row is shown with */
  public String getTileName()
  {
    return tileName;
  }

  public void setTileName(String tileName)
  {
    this.tileName = tileName;
  }
}
