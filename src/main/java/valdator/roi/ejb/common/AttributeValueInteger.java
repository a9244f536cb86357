package valdator.roi.ejb.common;

public class AttributeValueInteger extends AttributeValueBasis {

  private static final long serialVersionUID = 1L;

  public AttributeValueInteger(int value) {
    this.attributeValue = new Integer(value);
  }

  public String getDataType() {
    return DATATYPE_INTEGER;
  }

  /**
   * integers and longs are kept in the same kind of column and compare alike.
   */
  public int getDataTypeEquals() {
    return getDataTypeInt(DATATYPE_LONG);
  }
}
