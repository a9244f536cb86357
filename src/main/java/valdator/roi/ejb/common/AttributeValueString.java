/*
 * Wraps a string as an attribute value that reports type STRING with code 3, also used as its
 * equality type code, and writes its XML element with the text inside a CDATA section.
 */
package valdator.roi.ejb.common;

public class AttributeValueString extends AttributeValueBasis{
  
  public AttributeValueString(String value){
    value = value == null?"":value;
    this.attributeValue = value;
  }
  
  /**
   * returns the name of the data type.
   */
  public String getDataType(){
    return "STRING";
  }
  
  /**
   * @see valdator.roi.ejb.common.AttributeValue#getDataTypeInt()
   */
  public int getDataTypeInt(){
    return 3;
  }

  /**
   * @see valdator.roi.ejb.common.AttributeValue#getDataTypeEquals()
   */
  public int getDataTypeEquals(){
    return getDataTypeInt();
  }
  
  @Override
  public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly) throws Exception{
    StringBuffer sb = new StringBuffer();
    sb.append(setXMLStartTag(attributeName));
    sb.append(">");
    String s = this.getString();
    // The text goes into CDATA unescaped, and a null from getString is written as empty.
    sb.append("<![CDATA["+(s == null?"":s)+"]]>");
    sb.append(setXMLEndTag(attributeName));
    return sb.toString();
  }
  
}
