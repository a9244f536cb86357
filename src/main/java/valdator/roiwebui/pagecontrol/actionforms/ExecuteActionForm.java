package valdator.roiwebui.pagecontrol.actionforms;

import valdator.commons.string.StringUtils;
import valdator.roiwebui.actionforms.ValdatorActionForm;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ActionForm, um die Parameter eines Aufrufs entgegen zu nehmen.
 */
public class ExecuteActionForm extends ValdatorActionForm {
  /**
   * Identifiziert die Parameter
   */
  private String parameterIdentifier = null;


  /**
   * Parameter des Aufrufs
   */
  private Hashtable parameters = new Hashtable();
  
  /**
   * Dynamische Parameter des Aufrufs
   */
  private Hashtable transParameters = new Hashtable();

  /**
   * Liefert die Parameter
   *
   * @return Parameter
   */
  public Hashtable getParameters() {
    // Returns the live table, so changes made by the caller go straight into this form.
    return parameters;
  }

  /**
   * Setzt die Parameter
   *
   * @param newParameters
   *          Parameter, die gesetzt werden sollen
   */
  public void setParameters(Hashtable newParameters) {
    // Merges into the existing table, so keys absent from newParameters keep their earlier values;
    // a null argument throws NullPointerException.
    Enumeration keyEnum = newParameters.keys();

    while (keyEnum.hasMoreElements()) {
      Object key = keyEnum.nextElement();

      if (parameters.containsKey(key)) {
        parameters.remove(key);
      }

      parameters.put(key, newParameters.get(key));
    }
  }

  /**
   * Setter für den Parameter String
   * 
   * @param params
   */
  public void setParameter(String params[]) {
    // Each entry is split at "||" into key and value, and a later entry with the same key
    // overwrites an earlier one; a null key or value makes Hashtable.put throw
    // NullPointerException.
    int len = params.length;
    StringUtils stringUtils = new StringUtils();

    for (int i = 0; i < len; i++) {
      String key = stringUtils.getStringFromPos(params[i], "||", 1);
      String value = stringUtils.getStringFromPos(params[i], "||", 2);
      
      if (parameters.containsKey(key)) {
        parameters.remove(key);
      }
      parameters.put(key, value);
    }
  }
  
  /**
   * Setter für den Parameter String (Transient Program Parameter)
   * 
   * @param params
   */
  public void setP(String params[]) {
    // Same parsing as setParameter, but the pairs go into transParameters.
    int len = params.length;
    StringUtils stringUtils = new StringUtils();

    for (int i = 0; i < len; i++) {
      String key = stringUtils.getStringFromPos(params[i], "||", 1);
      String value = stringUtils.getStringFromPos(params[i], "||", 2);
      
      if (transParameters.containsKey(key)) {
        transParameters.remove(key);
      }
      transParameters.put(key, value);
    }
  }

  /**
   * Setzt dynamische Parameter in einem Hashtable
   * @param paramsHash
   */
  public void addTransParameters(Hashtable paramsHash) {
    Enumeration keyEnum = paramsHash.keys();
    StringUtils stringUtils = new StringUtils();

    while (keyEnum.hasMoreElements()) {
      // Keys are looked up by their string form and values are cast to String; a value of another
      // type throws ClassCastException.
      String key = keyEnum.nextElement().toString();
      String value = (String) paramsHash.get(key);
      
      if (transParameters.containsKey(key)) {
        transParameters.remove(key);
      }
      transParameters.put(key, value);
    }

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

  /**
   * Returns the transParameters.
   * 
   * @return Hashtable
   */
  public Hashtable getTransParameters() {
    return transParameters;
  }

  /**
   * Sets the transParameters.
   * 
   * @param transParameters The transParameters to set
   */
  public void setTransParameters(Hashtable transParameters) {
    // Replaces the table rather than merging into it, so later setP and addTransParameters calls
    // write into the table passed in here.
    this.transParameters = transParameters;
  }
}
