package valdator.roi.ejb.common;

import java.util.Base64;

/**
 * Binary value (BLOB column); in the attributes XML the text is Base64.
 */
public class AttributeValueBlob extends AttributeValueBasis {

  private static final long serialVersionUID = 1L;

  public AttributeValueBlob(byte[] value) {
    this.attributeValue = value;
  }

  public String getDataType() {
    return DATATYPE_BLOB;
  }

  @Override
  public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly)
      throws Exception {
    byte[] b = (byte[]) attributeValue;
    return setXMLStartTag(attributeName) + ">" + (b == null ? "" : Base64.getEncoder().encodeToString(b))
        + setXMLEndTag(attributeName);
  }

  public boolean equals(Object o) {
    return o instanceof AttributeValueBlob
        && java.util.Arrays.equals((byte[]) attributeValue, (byte[]) ((AttributeValueBlob) o).attributeValue);
  }

  public int hashCode() {
    return java.util.Arrays.hashCode((byte[]) attributeValue);
  }
}
