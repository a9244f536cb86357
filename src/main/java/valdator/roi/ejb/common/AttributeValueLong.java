package valdator.roi.ejb.common;

public class AttributeValueLong extends AttributeValueBasis {

  private static final long serialVersionUID = 1L;

  public AttributeValueLong(long value) {
    this.attributeValue = new Long(value);
  }

  public String getDataType() {
    return DATATYPE_LONG;
  }
}
