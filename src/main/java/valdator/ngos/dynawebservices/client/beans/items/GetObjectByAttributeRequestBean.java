package valdator.ngos.dynawebservices.client.beans.items;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSItemsService.getObjectByAttribute: the attribute, the value (as text, or as an object for
 * data type 4), its data type (0 string, 1 integer, 2 long, 3 boolean, 4 object, 5 date in the given format,
 * 6 double), the operator, whether case counts and the class searched.
 */
public class GetObjectByAttributeRequestBean extends BaseItemsRequestBean
{
  private String attributeName;
  private String attributeValue;
  private int attributeValueDataType;
  private ObjectLookupBean attributeValueObjectLookupBean;
  private String attributeValueFormat;
  private String operator;
  private boolean ignoreCase;
  private String objectClassName;

  public String getAttributeName()
  {
    return this.attributeName;
  }

  public void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }

  public String getAttributeValue()
  {
    return this.attributeValue;
  }

  public void setAttributeValue(String attributeValue)
  {
    this.attributeValue = attributeValue;
  }

  public int getAttributeValueDataType()
  {
    return this.attributeValueDataType;
  }

  public void setAttributeValueDataType(int attributeValueDataType)
  {
    this.attributeValueDataType = attributeValueDataType;
  }

  public ObjectLookupBean getAttributeValueObjectLookupBean()
  {
    return this.attributeValueObjectLookupBean;
  }

  public void setAttributeValueObjectLookupBean(ObjectLookupBean attributeValueObjectLookupBean)
  {
    this.attributeValueObjectLookupBean = attributeValueObjectLookupBean;
  }

  public String getAttributeValueFormat()
  {
    return this.attributeValueFormat;
  }

  public void setAttributeValueFormat(String attributeValueFormat)
  {
    this.attributeValueFormat = attributeValueFormat;
  }

  public String getOperator()
  {
    return this.operator;
  }

  public void setOperator(String operator)
  {
    this.operator = operator;
  }

  public boolean getIgnoreCase()
  {
    return this.ignoreCase;
  }

  public void setIgnoreCase(boolean ignoreCase)
  {
    this.ignoreCase = ignoreCase;
  }

  public String getObjectClassName()
  {
    return this.objectClassName;
  }

  public void setObjectClassName(String objectClassName)
  {
    this.objectClassName = objectClassName;
  }
}
