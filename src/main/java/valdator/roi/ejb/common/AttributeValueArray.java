package valdator.roi.ejb.common;

import java.util.Arrays;
import java.util.Date;

/**
 * Array of values of one data type (STRING_ARRAY, LONG_ARRAY, GLOBALOBJECT_ARRAY ...). In the
 * database each item is a row of the table AV&lt;TYPE&gt;ARRAY (OBJECTID, ATTRIBUTEID, SEQUENCE,
 * VALUE); references are kept as ids.
 */
public class AttributeValueArray extends AttributeValue {

  private static final long serialVersionUID = 1L;

  private String elementDataType;

  public AttributeValueArray(String elementDataType, Object[] values) {
    this.elementDataType = elementDataType.toUpperCase();
    this.attributeValue = values;
  }

  public String getDataType() {
    return elementDataType + ARRAY_SUFFIX;
  }

  /**
   * the data type of the items.
   */
  public String getElementDataType() {
    return elementDataType;
  }

  public Object[] getValueArray() {
    return (Object[]) attributeValue;
  }

  /**
   * the table the items are kept in.
   */
  public String getTableName() {
    return "AV" + elementDataType + "ARRAY";
  }

  public Object[] getObjectArrayObject(SessionController sessionController) throws Exception {
    return getValueArray();
  }

  public String getString() {
    Object[] arr = getValueArray();
    return arr == null ? null : Arrays.toString(arr);
  }

  public Object unwrap() {
    return getValueArray();
  }

  @Override
  public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly)
      throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append(setXMLStartTag(attributeName));
    sb.append(">\n");
    Object[] arr = getValueArray();
    if (arr != null) {
      for (Object o : arr) {
        sb.append("<ITEM DATATYPE=\"" + elementDataType + "\">");
        if (o != null) {
          sb.append(escapeXml(o instanceof Date ? "" + ((Date) o).getTime() : o.toString()));
        }
        sb.append("</ITEM>\n");
      }
    }
    sb.append(setXMLEndTag(attributeName));
    return sb.toString();
  }

  public boolean equals(Object o) {
    return o instanceof AttributeValueArray && getDataType().equals(((AttributeValueArray) o).getDataType())
        && Arrays.equals(getValueArray(), ((AttributeValueArray) o).getValueArray());
  }

  public int hashCode() {
    return Arrays.hashCode(getValueArray());
  }
}
