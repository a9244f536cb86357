package valdator.roi.ejb.common;

public class AttributeValueBoolean extends AttributeValueBasis {

  private static final long serialVersionUID = 1L;

  public AttributeValueBoolean(boolean value) {
    this.attributeValue = Boolean.valueOf(value);
  }

  public String getDataType() {
    return DATATYPE_BOOLEAN;
  }
}
