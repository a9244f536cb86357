package valdator.roi.ejb.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of attribute values of any type (extended attributes only).
 */
public class AttributeValueList extends AttributeValue {

  private static final long serialVersionUID = 1L;

  private final List<AttributeValue> list;

  public AttributeValueList(List<AttributeValue> list) {
    this.attributeValue = this.list = list;
  }

  public String getDataType() {
    return "LIST";
  }

  public List<AttributeValue> getList() {
    return list;
  }

  public Object unwrap() {
    List<Object> result = new ArrayList<Object>(list.size());
    for (AttributeValue av : list) {
      result.add(av.unwrap());
    }
    return result;
  }

  public String getString() {
    return String.valueOf(unwrap());
  }

  public Object[] getObjectArrayObject(SessionController sessionController) throws Exception {
    return ((List<?>) unwrap()).toArray();
  }

  @Override
  public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly)
      throws Exception {
    StringBuilder sb = new StringBuilder();
    sb.append(setXMLStartTag(attributeName));
    sb.append(">\n");
    for (AttributeValue av : list) {
      sb.append(av.getXMLTag(sessionController, "ITEM", globalObjectOnly));
      sb.append("\n");
    }
    sb.append(setXMLEndTag(attributeName));
    return sb.toString();
  }
}
