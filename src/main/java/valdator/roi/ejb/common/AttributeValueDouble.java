package valdator.roi.ejb.common;

public class AttributeValueDouble extends AttributeValueBasis {

  private static final long serialVersionUID = 1L;

  public AttributeValueDouble(double value) {
    this.attributeValue = new Double(value);
  }

  public String getDataType() {
    return DATATYPE_DOUBLE;
  }
}
