package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean für die Abbildung von Menüinformationen
 */
public class MenuEntryControlBean implements Serializable {
  /**
   * Kept fixed at 1; raise it when the serialized form changes incompatibly, so stale data is
   * rejected on read rather than misread.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Identifiziert den Eintrag eindeutig
   * <b>Muss in der Konfiguration angegeben werden</b>
   */
  private String identifier = null;

  /**
   * Identifiziert die Parameter, die den Aufruf führen,
   * <b>Muss in der Konfiguration angegeben werden</b>
   * <b>Muss auf eine Konfiguration im ParameterController zeigen</b>
   */
  private String parameterIdentifier = null;

  /**
   * Identifiziert den Eintrag eindeutig
   * <b>kann zu kompletten Sicherung angegeben werden</b>
   */
  private String parameterAccessIdentifier = null;
    
  /**
   * Schlüssel für Referenz auf eine Textdefinition
   * <b>kann zu kompletten Sicherung angegeben werden</b>
   */
  private String textKey = null;

  /**
   * Icon, welches für den Menüeintrag herangezogen wird
   * <b>kann zu kompletten Sicherung angegeben werden</b>
   */
  private String icon = null;

  /**
   * Gibt an, ob mehrere Ids verarbeitbar sind
   * <b>kann zu kompletten Sicherung angegeben werden</b>
   */
  private boolean multipleIds = false;

  /**
   * Gibt an, in welchen Verzeichnissen das Dokument auftaucht.
   * <b>kann zu kompletten Sicherung angegeben werden</b>
   */
  private ArrayList belongsTo = null;

  /**
   * Hält die Parameter für diesen Eintrag
   * <b>kann zu kompletten Sicherung angegeben werden</b>
   */
  private ParameterBean parameterBean = null;

  /**
   * The only flag here that starts true; multipleIds starts false.
   */
  private boolean enabled = true;

  /**
   * An entry counts as enabled until setEnabled(false) is called.
   */
  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Liefert die Parameterdefinition eines Menüeintrags
   * 
   * @return parameterBean
   */
  public ParameterBean getParameterBean() {
    // Serializing this bean also serializes this object and the elements of belongsTo, so they
    // must be serializable too.
    return parameterBean;
  }

  /**
   * Setzt die Parameterdefinition eines Menüeintrags
   * 
   * @param parameterBean
   */
  public void setParameterBean(ParameterBean parameterBean) {
    this.parameterBean = parameterBean;
  }

  /**
   * Liefert den Identifier
   * 
   * @return Identifier
   */
  public String getIdentifier() {
    // The identifier is meant to be unique, but nothing here enforces that.
    return identifier;
  }

  /**
   * Setzt den Identifier
   * 
   * @param identifier
   */
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  /**
   * Liefert den ParameterIdentifier
   * 
   * @return parameterIdentifier
   */
  public String getParameterIdentifier() {
    return parameterIdentifier;
  }

  /**
   * Setzt den ParameterIdentifier
   * 
   * @param parameterIdentifier
   */
  public void setParameterIdentifier(String parameterIdentifier) {
    this.parameterIdentifier = parameterIdentifier;
  }

  /**
   * Liefert den Schlüssel für Referenz auf eine Textdefinition
   * 
   * @return textKey
   */
  public String getTextKey() {
    return textKey;
  }

  /**
   * Setzt den Schlüssel für Referenz auf eine Textdefinition
   * 
   * @param textKey
   */
  public void setTextKey(String textKey) {
    this.textKey = textKey;
  }

  /**
   * Liefert das Icon, welches für den Menüeintrag herangezogen wird
   * 
   * @return icon
   */
  public String getIcon() {
    return icon;
  }

  /**
   * Setzt das Icon, welches für den Menüeintrag herangezogen wird
   * 
   * @param icon
   */
  public void setIcon(String icon) {
    this.icon = icon;
  }

  /**
   * Liefert, ob mehrere Ids verarbeitbar sind
   * 
   * @return multipleIds
   */
  public boolean getMultipleIds() {
    // Uses the get prefix rather than is, so the JavaBeans property name is still multipleIds.
    return multipleIds;
  }

  /**
   * Setzt, ob mehrere Ids verarbeitbar sind
   * 
   * @param multipleIds
   */
  public void setMultipleIds(boolean multipleIds) {
    this.multipleIds = multipleIds;
  }

  /**
   * Liefert die Verzeichnisse in denen das Dokument auftaucht
   * 
   * @return belongsTo
   */
  public ArrayList getBelongsTo() {
    // Null until set; the list itself is returned, not a copy.
    return belongsTo;
  }

  /**
   * Setzt die Verzeichnisse, in denen das Dokument erscheint
   * 
   * @param belongsTo
   */
  public void setBelongsTo(ArrayList belongsTo) {
    this.belongsTo = belongsTo;
  }

  /**
   * Liefert den ParameterAccessIdentifier
   * 
   * @return parameterAccessIdentifier
   */
  public String getParameterAccessIdentifier() {
    return parameterAccessIdentifier;
  }

  /**
   * Setzt den ParameterAccessIdentifier
   * 
   * @param parameterAccessIdentifier
   */
  public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
    this.parameterAccessIdentifier = parameterAccessIdentifier;
  }
}
