package valdator.roi.ejb.common;

/**
 * No value (a NULL column, an attribute that is not set, or a value to remove).
 */
public class AttributeValueNull extends AttributeValueBasis {

  private static final long serialVersionUID = 1L;

  public AttributeValueNull() {
    this.attributeValue = null;
  }

  public String getDataType() {
    return DATATYPE_NULL;
  }
}
