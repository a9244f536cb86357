package valdator.roi.ejb.common;

/**
 * Base of the values holding one single value; the conversions of AttributeValue apply.
 */
public abstract class AttributeValueBasis extends AttributeValue {

  private static final long serialVersionUID = 1L;

  public boolean equals(Object o) {
    if (!(o instanceof AttributeValueBasis)) {
      return false;
    }
    AttributeValueBasis other = (AttributeValueBasis) o;
    if (getDataTypeEquals() != other.getDataTypeEquals()) {
      return false;
    }
    Object v = getObject();
    Object ov = other.getObject();
    return v == null ? ov == null : v.equals(ov);
  }

  public int hashCode() {
    Object v = getObject();
    return v == null ? 0 : v.hashCode();
  }
}
