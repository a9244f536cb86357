package valdator.clientexecute.client.beans;

/**
 * One item of a portal menu: a main menu (with its sub items) or an entry with its action and parameters.
 */
public class PortalMenuItemBean {

  private String name = null;
  private String translation = null;
  private boolean isMainMenu = false;
  private boolean isCustomEntry = false;
  private String action = null;
  private String parameterIdentifier = null;
  private String parameterAccessIdentifier = null;
  private String[] parameterNames = null;
  private String[] parameterValues = null;
  private String[] transParameterNames = null;
  private String[] transParameterValues = null;
  private PortalMenuItemBean[] portalMenuItems = null;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTranslation() {
    return translation;
  }

  public void setTranslation(String translation) {
    this.translation = translation;
  }

  public boolean getIsMainMenu() {
    return isMainMenu;
  }

  public void setIsMainMenu(boolean isMainMenu) {
    this.isMainMenu = isMainMenu;
  }

  public boolean getIsCustomEntry() {
    return isCustomEntry;
  }

  public void setIsCustomEntry(boolean isCustomEntry) {
    this.isCustomEntry = isCustomEntry;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getParameterIdentifier() {
    return parameterIdentifier;
  }

  public void setParameterIdentifier(String parameterIdentifier) {
    this.parameterIdentifier = parameterIdentifier;
  }

  public String getParameterAccessIdentifier() {
    return parameterAccessIdentifier;
  }

  public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
    this.parameterAccessIdentifier = parameterAccessIdentifier;
  }

  public String[] getParameterNames() {
    return parameterNames;
  }

  public void setParameterNames(String[] parameterNames) {
    this.parameterNames = parameterNames;
  }

  public String[] getParameterValues() {
    return parameterValues;
  }

  public void setParameterValues(String[] parameterValues) {
    this.parameterValues = parameterValues;
  }

  public String[] getTransParameterNames() {
    return transParameterNames;
  }

  public void setTransParameterNames(String[] transParameterNames) {
    this.transParameterNames = transParameterNames;
  }

  public String[] getTransParameterValues() {
    return transParameterValues;
  }

  public void setTransParameterValues(String[] transParameterValues) {
    this.transParameterValues = transParameterValues;
  }

  public PortalMenuItemBean[] getPortalMenuItems() {
    return portalMenuItems;
  }

  public void setPortalMenuItems(PortalMenuItemBean[] portalMenuItems) {
    this.portalMenuItems = portalMenuItems;
  }
}
