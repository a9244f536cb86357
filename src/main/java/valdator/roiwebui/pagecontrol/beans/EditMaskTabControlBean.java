package valdator.roiwebui.pagecontrol.beans;

import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.ArrayList;

/**
 * Bean für die Abbildung der Tab-Informationen
 */
public class EditMaskTabControlBean {
  /**
   * Name dieses verwendeten Tab-Elementes
   */
  private String name = null;
  
  /**
   * Schlüssel für Referenz auf eine Textdefinition
   */
  private String textKey = null;
 
  /**
   * LoadActionInterface für das Tab
   */
  private String tabLoadAction = null;

  /**
   * saveActionInterface für das Tab
   */
  private String tabSaveAction = null;

  /**
   * Instanz des LoadActionInterfaces für das Tab
   */
  private EditMaskLoadActionInterface tabLoadActionInterface = null;

  /**
   * Instanz des saveActionInterfaces für das Tab
   */
  private EditMaskSaveActionInterface tabSaveActionInterface = null;
  
  /**
   * Tile für das Tab
   */
  private String tabTile = null;
  
  /**
   * Hält die Information, ob das aktuelle Tab angezeigt wird
   */
  private boolean tabActive = false;
  
  /**
   * Hält die Information, ob das aktuelle Tab angezeigt werden soll
   */
  private boolean tabVisible = true;
  
  /**
   * Identifiziert die Parameter, die bei Zugriffen übergeben werden müssen
   */
  private String parameterAccessIdentifier = null;
  
  /**
   * Conditions fürs Tab
   */
  private ArrayList conditions = null;
  
  /**
   * Parameter, die im Zusammenhang mit dem Tab verwendet werden
   */
  private ParameterBean parameterBean = null;
  
  /**
   * Liefert den Schlüssel für Referenz auf eine Textdefinition
   * @return textKey
   */
  public String getTextKey() {
    return textKey;
  }

  /**
   * Setzt den Schlüssel für Referenz auf eine Textdefinition
   * @param textKey
   */
  public void setTextKey(String textKey) {
    this.textKey = textKey;
  }
  
  /**
   * Liefert das Load-ActionInterface für das Tab
   * @return load-ActionInterface
   */
  public String getTabLoadAction() {
    // Holds the load action as configured text; the matching instance sits separately in
    // tabLoadActionInterface, and nothing here keeps the two in step.
    return tabLoadAction;
  }

  /**
   * Setzt das Load-ActionInterface
   * @param tabLoadAction
   * 	Klasse, die das ActionInterface ausprägt
   */
  public void setTabLoadAction(String tabLoadAction) {
    this.tabLoadAction = tabLoadAction;
  }
  /**
   * Liefert das Save-ActionInterface für das Tab
   * @return save-ActionInterface
   */
  public String getTabSaveAction() {
    // Same as the load action, here paired with tabSaveActionInterface.
    return tabSaveAction;
  }

  /**
   * Setzt das Save-ActionInterface
   * @param tabSaveAction
   * 	Klasse, die das ActionInterface ausprägt
   */
  public void setTabSaveAction(String tabSaveAction) {
    this.tabSaveAction = tabSaveAction;
  }
  
  /**
   * Liefert das Tile des Tabs
   * @return tabTile
   */
  public String getTabTile() {
    // Null until set; no default tile is supplied.
    return tabTile;
  }

  /**
   * Setzt das Tile des Tabs
   * @param tabTile
   */
  public void setTabTile(String tabTile) {
    this.tabTile = tabTile;
  }
  
  /**
   * Liefert, ob das Tab angezeigt werden soll
   * @return tabActive
   */
  public boolean isTabActive() {
    // A new tab starts with tabActive false and tabVisible true.
    return tabActive;
  }

  /**
   * Setzt, ob das Tab angezeigt werden soll
   * @param tabActive
   */
  public void setTabActive(boolean tabActive) {
    this.tabActive = tabActive;
  }
  
  /**
   * Liefert, ob das Tab anwählbar sein soll
   * @return tabVisible
   */
  public boolean isTabVisible() {
    return tabVisible;
  }

  /**
   * Setzt, ob das Tab anwählbar sein soll
   * @param tabVisible
   */
  public void setTabVisible(boolean tabVisible) {
    this.tabVisible = tabVisible;
  }
  
  /**
   * Liefert die Instanz des LoadActionInterfaces
   * @return tabLoadActionInterface
   */
  public EditMaskLoadActionInterface getTabLoadActionInterface() {
    // Stays null until set from outside; this bean never creates an instance from tabLoadAction.
    return tabLoadActionInterface;
  }

  /**
   * Setzt die Instanz des LoadActionInterfaces
   * @param tabLoadActionInterface
   */
  public void setTabLoadActionInterface(
      EditMaskLoadActionInterface tabLoadActionInterface) {
    this.tabLoadActionInterface = tabLoadActionInterface;
  }
  /**
   * Liefert die Instanz des SaveActionInterfaces
   * @return tabSaveActionInterface
   */
  public EditMaskSaveActionInterface getTabSaveActionInterface() {
    // Like the load instance, this stays null until set from outside.
    return tabSaveActionInterface;
  }

  /**
   * Setzt die Instanz des SaveActionInterfaces
   * @param tabSaveActionInterface
   */
  public void setTabSaveActionInterface(
      EditMaskSaveActionInterface tabSaveActionInterface) {
    this.tabSaveActionInterface = tabSaveActionInterface;
  }
  
  /**
   * Liefert die Parameter, die zugriffskontrolliert werden
   * @return parameterAccessIdentifier
   */
  public String getParameterAccessIdentifier() {
    // Returns only the identifier string, not the parameters themselves.
    return parameterAccessIdentifier;
  }

  /**
   * Setzt die Parameter, die zugriffskontrolliert werden
   * @param parameterAccessIdentifier
   */
  public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
    this.parameterAccessIdentifier = parameterAccessIdentifier;
  }
  
  /**
   * Liefert die Parameterdefinition eines Tabs
   * @return parameterBean
   */
  public ParameterBean getParameterBean() {
    // Null until set; the bean is stored by reference.
    return parameterBean;
  }

  /**
   * Setzt die Parameterdefinition eines Tabs
   * @param parameterBean
   */
  public void setParameterBean(ParameterBean parameterBean) {
    this.parameterBean = parameterBean;
  }

  /**
   * Liefert die Conditions eines Tabs
   * @return conditions
   */
  public ArrayList getConditions() {
    // Null until set rather than an empty list, so readers must handle null.
    return conditions;
  }

  /**
   * Setzt die Conditions eines Tabs
   * @param conditions
   */
  public void setConditions(ArrayList conditions) {
    this.conditions = conditions;
  }

  /**
   * Liefert den Name eines Tabs
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Setzt den Name eines Tabs
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

}
