package valdator.roi.ejb.common;

/**
 * Array of strings (table AVSTRINGARRAY). A value that is no array becomes an array of its one
 * string.
 */
public class AttributeValueStringArray extends AttributeValueArray {

  private static final long serialVersionUID = 1L;

  public AttributeValueStringArray(Object value) {
    super(DATATYPE_STRING, toStringArray(value));
  }

  private static String[] toStringArray(Object value) {
    if (value == null || value instanceof String[]) {
      return (String[]) value;
    }
    if (value instanceof Object[]) {
      Object[] arr = (Object[]) value;
      String[] sArr = new String[arr.length];
      for (int i = 0; i < arr.length; i++) {
        sArr[i] = arr[i] == null ? null : arr[i].toString();
      }
      return sArr;
    }
    return new String[] { value.toString() };
  }

  public String[] getStringArray() {
    return (String[]) getValueArray();
  }
}
