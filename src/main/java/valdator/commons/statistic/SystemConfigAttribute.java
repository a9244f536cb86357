package valdator.commons.statistic;

import java.util.Map;

/**
 * One setting offered by a {@link SystemConfig} or {@link SystemAction}: its name, data type,
 * current value and how it is shown.
 */
public class SystemConfigAttribute
{
  public enum ConfigDataType
  {
    STRING, STRING_ARRAY, INT, LONG, BOOL, DATETIME, BUTTON, STATIC, JS
  }

  private String name;
  private Object value;
  private ConfigDataType dataType;
  private String description;
  private String group;
  private String prompt;
  private boolean readOnly = false;
  private boolean allowBlank = true;
  private String validationJs;
  private SystemLink link;
  private Map<String, Object> valueList;

  public SystemConfigAttribute(String name, Object value, ConfigDataType dataType)
  {
    this.name = name;
    this.value = value;
    this.dataType = dataType;
  }

  /**
   * @param tmpValues values entered but not saved yet: a value given there for this name is
   *                  taken instead of value
   */
  public SystemConfigAttribute(String name, Object value, ConfigDataType dataType, Map<String, Object> tmpValues)
  {
    this(name, value, dataType);
    if (tmpValues != null && tmpValues.containsKey(name))
      this.value = tmpValues.get(name);
  }

  public String getName()
  {
    return name;
  }

  public Object getValue()
  {
    return value;
  }

  public ConfigDataType getDataType()
  {
    return dataType;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getGroup()
  {
    return group;
  }

  public String getPrompt()
  {
    return prompt;
  }

  public void setPrompt(String prompt)
  {
    this.prompt = prompt;
  }

  public boolean getReadOnly()
  {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }

  public boolean isAllowBlank()
  {
    return allowBlank;
  }

  public void setAllowBlank(boolean allowBlank)
  {
    this.allowBlank = allowBlank;
  }

  public String getValidationJs()
  {
    return validationJs;
  }

  public void setValidationJs(String validationJs)
  {
    this.validationJs = validationJs;
  }

  public SystemLink getLink()
  {
    return link;
  }

  public void setLink(SystemLink link)
  {
    this.link = link;
  }

  /**
   * Values to choose from (text shown to value), null if the value is entered freely.
   */
  public Map<String, Object> getValueList()
  {
    return valueList;
  }

  public void setValueList(Map<String, Object> valueList)
  {
    this.valueList = valueList;
  }
}
