package valdator.roiwebui.pagecontrol.actionforms;

import valdator.roiwebui.portal.actionforms.TabActionForm;

/**
 * Form for loading a tab; it adds a sub page and a parameter identifier to what TabActionForm
 * carries.
 */
public class TabLoaderActionForm extends TabActionForm {

  /**
   * Subseite
   */
  private String subPage = null;

  /**
   * Beschreibung des Fensters
   */
  private String windowDescription = null;

  /**
   * Identifiziert die Parameter
   */
  private String parameterIdentifier = null;
  
  /**
   * Liefert die SubPage
   * 
   * @return SubPage
   */
  public String getSubPage() {
    return subPage;
  }

  /**
   * Setzt die Subpage
   * 
   * @param subpage
   */
  public void setSubPage(String subpage) {
    this.subPage = subpage;
  }

  /**
   * Reads and writes only this class's own field; the TabActionForm accessors are not called.
   */
  @Override
  public String getWindowDescription() {
    return windowDescription;
  }

  @Override
  public void setWindowDescription(String windowDescription) {
    this.windowDescription = windowDescription;
  }

  /**
   * Liefert den Identifier
   * 
   * @return Identifier
   */
  public String getParameterIdentifier() {
    return parameterIdentifier;
  }

  /**
   * Setzt den Identifier
   * 
   * @param parameterIdentifier
   */
  public void setParameterIdentifier(String parameterIdentifier) {
    this.parameterIdentifier = parameterIdentifier;
  }
}
