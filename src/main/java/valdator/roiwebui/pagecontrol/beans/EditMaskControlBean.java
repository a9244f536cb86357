package valdator.roiwebui.pagecontrol.beans;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Bean, um Informationen über eine EditMaske zu halten
 * 
 */
public class EditMaskControlBean {
  /***************************************************************************
   * 
   * Optional - kann bei der Abfrage beliebig gewählt werden.
   * 
   **************************************************************************/

  /**
   * Name der Control-EditMaske
   */
  private String name = null;

  /**
   * Schlüssel für Referenz auf eine Textdefinition
   */
  private String textKey = null;

  /***************************************************************************
   * 
   * Obligatorisch - dürfen <b>NICHT</b> beliebig gesetzt werden!
   * 
   **************************************************************************/

  /**
   * JSP, die verwendet werden soll.
   */
  private String genericMaskJSP = null;

  /**
   * Gibt an, ob die DesignedAttributes eines Systems als Tabs verwendet werden
   * sollen
   */
  private boolean enableDesignedAttributesTabs = false;

  /**
   * Tabs, die in der EditMaske verwendet werden sollen
   */
  private ArrayList tabs = null;

  /**
   * Tile, das als Main verwendet wird - Hängt mit der <b>genericMaskJSP</b>
   * zusammen.
   */
  private String mainTile = null;

  /**
   * Programm, das ausgeführt wird, wenn diese Maske geschlossen wird
   */
  private String closeTabProgram = null;

  /**
   * Musterdefinitionslisten, in denen dieser Eintrag enthalten ist
   */
  private ArrayList belongsToMasks = null;

  /**
   * Parameter für diese Maske
   */
  private Hashtable parameters = null;

  /**
   * Enthält, ob der <b>Weiter</b>-Button angezeigt wird
   */
  private String hasNext = "false";

  /**
   * Enthält, ob der <b>Zurück</b>-Button angezeigt wird
   */
  private String hasPrevious = "false";

  /**
   * Enthält, ob der <b>Speichern</b>-Button angezeigt wird
   */
  private String hasSave = "false";

  /**
   * Transportvariablen, die über den Web-Mechanismus transportiert werden sollen
   */
  private Vector transportVariables = null;
  
  /**
   * Tile, welcher für die Anzeigezone verwendet wird.
   */
  private String buttonTile = null;
  
  /**
   * Gibt an, ob die EditMask im Kontext einer Konversation ausgeführt wird
   */
  private boolean transacted = true;
  /**
   * Timeoutwert einer EditMask
   */
  private int transactionTimeout = -1;  
  
  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          The name to set.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return Returns the textKey.
   */
  public String getTextKey() {
    return textKey;
  }

  /**
   * @param textKey
   *          The textKey to set.
   */
  public void setTextKey(String textKey) {
    this.textKey = textKey;
  }

  /**
   * @return Returns the genericMaskJSP.
   */
  public String getGenericMaskJSP() {
    return genericMaskJSP;
  }

  /**
   * @param genericMaskJSP
   *          The genericMaskJSP to set.
   */
  public void setGenericMaskJSP(String genericMaskJSP) {
    // The main tile belongs to this JSP, so set both together when changing either one.
    this.genericMaskJSP = genericMaskJSP;
  }

  /**
   * Liefert den Wert von <b>enableDesignedAttributesTabs</b>
   * 
   * @return enableDesignedAttributesTabs
   */
  public boolean getEnableDesignedAttributesTabs() {
    // Defaults to false, so designed attributes appear as tabs only when this is enabled.
    return enableDesignedAttributesTabs;
  }

  /**
   * Setzt den Wert für <b>enableDesignedAttributesTabs</b>
   * 
   * @param enableDesignedAttributesTabs
   */
  public void setEnableDesignedAttributesTabs(
      boolean enableDesignedAttributesTabs) {
    this.enableDesignedAttributesTabs = enableDesignedAttributesTabs;
  }

  /**
   * Liefert die definierten Tabs
   * 
   * @return Tabs
   */
  public ArrayList getTabs() {
    // Null until setTabs is called; the stored list itself is returned, so changes by the caller
    // affect this bean.
    return tabs;
  }

  /**
   * Setzt die Tabs, die angezeigt werden sollen
   * 
   * @param tabs
   *          Tabs, die angezeigt werden sollen
   */
  public void setTabs(ArrayList tabs) {
    this.tabs = tabs;
  }

  /**
   * Liefert das Tile, welches das Hauptfenster darstellt
   * 
   * @return Tile
   */
  public String getMainTile() {
    return mainTile;
  }

  /**
   * Setzt das Main-Tile
   * 
   * @param mainTile
   *          Das Main-Tile
   */
  public void setMainTile(String mainTile) {
    this.mainTile = mainTile;
  }

  /**
   * Liefert das beim Schliessen auszuführende Programm
   * 
   * @return auszuführendes Programm
   */
  public String getCloseTabProgram() {
    // Holds the program as configured text; nothing here checks that it exists.
    return closeTabProgram;
  }

  /**
   * Setzt das beim Schliessen auszuführende Programm
   * 
   * @param closeTabProgram
   *          mit Parametern identifiziertes Programm
   */
  public void setCloseTabProgram(String closeTabProgram) {
    this.closeTabProgram = closeTabProgram;
  }

  /**
   * Liefert die Familien, in denen der Eintrag enthalten ist
   * 
   * @return Familien
   */
  public ArrayList getBelongsToMasks() {
    // Null until set; the list is held by reference, not copied.
    return belongsToMasks;
  }

  /**
   * Setzt die Familien, in denen der Eintrag enthalten ist
   * 
   * @param belongsToMasks
   *          Familien, in denen der Eintrag enthalten ist
   */
  public void setBelongsToMasks(ArrayList belongsToMasks) {
    this.belongsToMasks = belongsToMasks;
  }

  /**
   * Liefert die Parameter für diese Maske
   * 
   * @return parameters
   */
  public Hashtable getParameters() {
    // Stored by reference, so the bean and whoever passed the table share it; it is null until
    // set.
    return parameters;
  }

  /**
   * Setzt die Parameter für diese Maske
   * 
   * @param parameters
   *          aktuelle Parameter
   */
  public void setParameters(Hashtable parameters) {
    this.parameters = parameters;
  }

  /**
   * Liefert, ob der <b>Weiter</b>Button angezeigt wird
   * 
   * @return hasNext
   */
  public String getHasNext() {
    // Holds text rather than a boolean; the default is "false", and any other string set here is
    // returned unchanged.
    return hasNext;
  }

  /**
   * Setzt, ob der <b>Weiter</b>Button angezeigt wird
   * 
   * @param hasNext
   */
  public void setHasNext(String hasNext) {
    this.hasNext = hasNext;
  }

  /**
   * Liefert, ob der <b>Zurück</b>Button angezeigt wird
   * 
   * @return hasPrevious
   */
  public String getHasPrevious() {
    // Text like hasNext, defaulting to "false".
    return hasPrevious;
  }

  /**
   * Setzt, ob der <b>Zurück</b>Button angezeigt wird
   * 
   * @param hasPrevious
   */
  public void setHasPrevious(String hasPrevious) {
    this.hasPrevious = hasPrevious;
  }

  /**
   * Liefert, ob der <b>Speichern</b>Button angezeigt wird
   * 
   * @return hasSave
   */
  public String getHasSave() {
    // Text like hasNext, defaulting to "false".
    return hasSave;
  }

  /**
   * Setzt, ob der <b>Speichern</b>Button angezeigt wird
   * 
   * @param hasSave
   */
  public void setHasSave(String hasSave) {
    this.hasSave = hasSave;
  }
  
  
  /**
   * Liefert die Transportvariablen dieser Maske
   * 
   * @return transportVariables
   */
  public Vector getTransportVariables() {
    // Null until set; the Vector is held by reference.
    return transportVariables;
  }

  /**
   * Setzt die Transportvariablen für diese Maske
   * 
   * @param transportVariables
   *          aktuelle Transportvariablen
   */
  public void setTransportVariables(Vector transportVariables) {
    this.transportVariables = transportVariables;
  }

  
  /**
   * Returns the buttonTile.
   * @return String
   */
  public String getButtonTile() {
    return buttonTile;
  }

  /**
   * Sets the buttonTile.
   * @param buttonTile The buttonTile to set
   */
  public void setButtonTile(String buttonTile) {
    this.buttonTile = buttonTile;
  }

  /**
   * Returns the transacted.
   * @return boolean
   */
  public boolean getTransacted() {
    // Defaults to true, so a mask runs in a conversation unless configured otherwise.
    return transacted;
  }

  /**
   * Sets the transacted.
   * @param transacted The transacted to set
   */
  public void setTransacted(boolean transacted) {
    this.transacted = transacted;
  }

  /**
   * Returns the transactionTimeout.
   * @return int
   */
  public int getTransactionTimeout() {
    // Returns -1 unless a timeout was set, so readers must tell -1 apart from a configured value.
    return transactionTimeout;
  }

  /**
   * Sets the transactionTimeout.
   * @param transactionTimeout The transactionTimeout to set
   */
  public void setTransactionTimeout(int transactionTimeout) {
    // Any int is accepted, including zero and negatives; nothing here checks the range.
    this.transactionTimeout = transactionTimeout;
  }

}
