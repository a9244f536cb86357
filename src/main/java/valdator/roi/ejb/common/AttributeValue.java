package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Value of one attribute of an object or a definition. The value itself is kept in
 * attributeValue: a String, Long, Integer, Boolean, Double, Date, byte[], the id (Long) of a
 * referenced object, an array, a list or a map. The typed getters convert between these types.
 * newAttributeValueObject makes the fitting subclass for a java value, or for a value given as
 * text with its data type name (as the extended attributes XML and the edit masks hand it).
 */
public abstract class AttributeValue implements Serializable {

  private static final long serialVersionUID = 1L;

  // data type names (ATTRIBUTEOBJECT.DATATYPE and the DATATYPE attribute of the attributes XML)
  public static final String DATATYPE_NULL = "NULL";
  public static final String DATATYPE_DATE = "DATE";
  public static final String DATATYPE_BOOLEAN = "BOOLEAN";
  public static final String DATATYPE_STRING = "STRING";
  public static final String DATATYPE_DOUBLE = "DOUBLE";
  public static final String DATATYPE_LONG = "LONG";
  public static final String DATATYPE_BLOB = "BLOB";
  public static final String DATATYPE_DIRECTORYOBJECT = "DIRECTORYOBJECT";
  public static final String DATATYPE_INTEGER = "INTEGER";
  public static final String DATATYPE_DATABASEOBJECT = "DATABASEOBJECT";
  public static final String DATATYPE_INTERNALOBJECT = "INTERNALOBJECT";
  public static final String DATATYPE_GLOBALOBJECT = "GLOBALOBJECT";
  public static final String DATATYPE_LONGTEXT = "LONGTEXT";
  public static final String ARRAY_SUFFIX = "_ARRAY";

  /**
   * Data type names by their number (getDataTypeInt): 1 date, 2 boolean, 3 string, 4 double,
   * 5 long, 6 blob, 7 directory object, 8 integer, 9 database object, 10 internal object,
   * 11 global object, 12 long text; 0 no value.
   */
  private static final String[] DATATYPES = { DATATYPE_NULL, DATATYPE_DATE, DATATYPE_BOOLEAN, DATATYPE_STRING,
      DATATYPE_DOUBLE, DATATYPE_LONG, DATATYPE_BLOB, DATATYPE_DIRECTORYOBJECT, DATATYPE_INTEGER,
      DATATYPE_DATABASEOBJECT, DATATYPE_INTERNALOBJECT, DATATYPE_GLOBALOBJECT, DATATYPE_LONGTEXT };

  protected Object attributeValue;

  // set for extended attributes read from an attribute XML object
  private boolean inheritable = false;
  private boolean inherited = false;
  private Long inheritedFrom = null;

  /**
   * number of a data type name; -1 when unknown. An array type counts 100 more than its element
   * type (STRING_ARRAY = 103).
   */
  public static int getDataTypeInt(String dataType) {
    if (dataType == null) {
      return -1;
    }
    String dt = dataType.toUpperCase();
    int offset = 0;
    if (dt.endsWith(ARRAY_SUFFIX)) {
      dt = dt.substring(0, dt.length() - ARRAY_SUFFIX.length());
      offset = 100;
    }
    for (int i = 0; i < DATATYPES.length; i++) {
      if (DATATYPES[i].equals(dt)) {
        return i + offset;
      }
    }
    return -1;
  }

  /**
   * returns the name of the data type.
   */
  public abstract String getDataType();

  /**
   * the number of the data type (see getDataTypeInt(String)).
   */
  public int getDataTypeInt() {
    return getDataTypeInt(getDataType());
  }

  /**
   * data type number under which two values are compared; types that are stored alike compare
   * alike.
   */
  public int getDataTypeEquals() {
    return getDataTypeInt();
  }

  // ---------------------------------------------------------------------------------------------
  // factories
  // ---------------------------------------------------------------------------------------------

  public static AttributeValue newAttributeValueObject(String value) {
    return new AttributeValueString(value);
  }

  public static AttributeValue newAttributeValueObject(String[] value) {
    return new AttributeValueStringArray(value);
  }

  public static AttributeValue newAttributeValueObject(boolean value) {
    return new AttributeValueBoolean(value);
  }

  public static AttributeValue newAttributeValueObject(Boolean value) {
    return value == null ? new AttributeValueNull() : new AttributeValueBoolean(value.booleanValue());
  }

  public static AttributeValue newAttributeValueObject(int value) {
    return new AttributeValueInteger(value);
  }

  public static AttributeValue newAttributeValueObject(Integer value) {
    return value == null ? new AttributeValueNull() : new AttributeValueInteger(value.intValue());
  }

  public static AttributeValue newAttributeValueObject(long value) {
    return new AttributeValueLong(value);
  }

  public static AttributeValue newAttributeValueObject(Long value) {
    return value == null ? new AttributeValueNull() : new AttributeValueLong(value.longValue());
  }

  public static AttributeValue newAttributeValueObject(Long[] value) {
    return new AttributeValueArray(DATATYPE_LONG, value);
  }

  public static AttributeValue newAttributeValueObject(double value) {
    return new AttributeValueDouble(value);
  }

  public static AttributeValue newAttributeValueObject(Date value) {
    return new AttributeValueDate(value);
  }

  public static AttributeValue newAttributeValueObject(byte[] value) {
    return new AttributeValueBlob(value);
  }

  /**
   * a reference to an object: directory objects (users, groups) and database objects (classes,
   * attributes) get their own value class, every other object is referenced by its id.
   */
  public static AttributeValue newAttributeValueObject(SuperObjectClientBean value) throws Exception {
    if (value == null) {
      return new AttributeValueNull();
    }
    if (value instanceof DirectoryObjectClientBean) {
      return new AttributeValueDirectoryObjectClientBean((DirectoryObjectClientBean) value);
    }
    if (value instanceof DataBaseObjectClientBean) {
      return new AttributeValueDataBaseObjectClientBean((DataBaseObjectClientBean) value);
    }
    return new AttributeValueGlobalObjectClientBean(value.getId());
  }

  /**
   * an array of references, stored as the ids of the objects.
   */
  public static AttributeValue newAttributeValueObject(SuperObjectClientBean[] value) throws Exception {
    if (value == null) {
      return new AttributeValueNull();
    }
    String dataType = DATATYPE_GLOBALOBJECT;
    if (value instanceof DirectoryObjectClientBean[]) {
      dataType = DATATYPE_DIRECTORYOBJECT;
    } else if (value instanceof DataBaseObjectClientBean[]) {
      dataType = DATATYPE_DATABASEOBJECT;
    }
    Long[] ids = new Long[value.length];
    for (int i = 0; i < value.length; i++) {
      ids[i] = value[i] == null ? null : value[i].getId();
    }
    return new AttributeValueArray(dataType, ids);
  }

  /**
   * value of any java type: the value classes above by the runtime type, an AttributeValue as it
   * is, lists and maps as AttributeValueList / AttributeValueMap of their converted items, null as
   * AttributeValueNull; anything else as its string.
   */
  public static AttributeValue newAttributeValueObject(Object value) throws Exception {
    if (value == null) {
      return new AttributeValueNull();
    }
    if (value instanceof AttributeValue) {
      return (AttributeValue) value;
    }
    if (value instanceof String) {
      return newAttributeValueObject((String) value);
    }
    if (value instanceof String[]) {
      return newAttributeValueObject((String[]) value);
    }
    if (value instanceof Boolean) {
      return newAttributeValueObject((Boolean) value);
    }
    if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      return new AttributeValueInteger(((Number) value).intValue());
    }
    if (value instanceof Long) {
      return newAttributeValueObject((Long) value);
    }
    if (value instanceof Long[]) {
      return newAttributeValueObject((Long[]) value);
    }
    if (value instanceof Double || value instanceof Float) {
      return new AttributeValueDouble(((Number) value).doubleValue());
    }
    if (value instanceof Date) {
      return newAttributeValueObject((Date) value);
    }
    if (value instanceof byte[]) {
      return newAttributeValueObject((byte[]) value);
    }
    if (value instanceof SuperObjectClientBean) {
      return newAttributeValueObject((SuperObjectClientBean) value);
    }
    if (value instanceof SuperObjectClientBean[]) {
      return newAttributeValueObject((SuperObjectClientBean[]) value);
    }
    if (value instanceof List) {
      List<AttributeValue> items = new ArrayList<AttributeValue>();
      for (Object o : (List<?>) value) {
        items.add(newAttributeValueObject(o));
      }
      return new AttributeValueList(items);
    }
    if (value instanceof Map) {
      AttributeValueMap map = new AttributeValueMap();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        map.put(String.valueOf(e.getKey()), newAttributeValueObject(e.getValue()));
      }
      return map;
    }
    if (value instanceof Object[]) {
      Object[] arr = (Object[]) value;
      List<AttributeValue> items = new ArrayList<AttributeValue>();
      for (Object o : arr) {
        items.add(newAttributeValueObject(o));
      }
      return new AttributeValueList(items);
    }
    return new AttributeValueString(value.toString());
  }

  /**
   * value given as text with the name of its data type (and for dates an optional
   * SimpleDateFormat pattern; without it the text is the milliseconds). No data type means a
   * string. An empty text of a non string type gives AttributeValueNull.
   */
  public static AttributeValue newAttributeValueObject(SessionController sessionController, String attributeName,
      String dataType, String format, String value) throws Exception {
    String dt = dataType == null ? DATATYPE_STRING : dataType.toUpperCase();
    if (DATATYPE_STRING.equals(dt) || DATATYPE_LONGTEXT.equals(dt) || "CISTRING".equals(dt)) {
      return new AttributeValueString(value);
    }
    if (value == null || value.trim().length() == 0) {
      return new AttributeValueNull();
    }
    String v = value.trim();
    if (DATATYPE_LONG.equals(dt)) {
      return new AttributeValueLong(Long.parseLong(v));
    }
    if (DATATYPE_INTEGER.equals(dt) || "INT".equals(dt)) {
      return new AttributeValueInteger(Integer.parseInt(v));
    }
    if (DATATYPE_DOUBLE.equals(dt) || "FLOAT".equals(dt)) {
      return new AttributeValueDouble(Double.parseDouble(v));
    }
    if (DATATYPE_BOOLEAN.equals(dt)) {
      return new AttributeValueBoolean(parseBoolean(v));
    }
    if (DATATYPE_DATE.equals(dt)) {
      return new AttributeValueDate(parseDate(v, format));
    }
    if (DATATYPE_GLOBALOBJECT.equals(dt) || DATATYPE_INTERNALOBJECT.equals(dt)) {
      return new AttributeValueGlobalObjectClientBean(Long.valueOf(v));
    }
    if (DATATYPE_DIRECTORYOBJECT.equals(dt)) {
      return new AttributeValueDirectoryObjectClientBean(Long.valueOf(v));
    }
    if (DATATYPE_DATABASEOBJECT.equals(dt)) {
      return new AttributeValueDataBaseObjectClientBean(Long.valueOf(v));
    }
    if (DATATYPE_BLOB.equals(dt)) {
      return new AttributeValueBlob(java.util.Base64.getDecoder().decode(v));
    }
    if (DATATYPE_NULL.equals(dt)) {
      return new AttributeValueNull();
    }
    throw new Exception("Unknown data type " + dataType + " for attribute " + attributeName);
  }

  /**
   * array value of the given array data type (e.g. STRING_ARRAY) from its item values.
   */
  public static AttributeValue newAttributeValueObject(SessionController sessionController, String dataType,
      String format, AttributeValue[] items) throws Exception {
    String dt = dataType.toUpperCase();
    if (dt.endsWith(ARRAY_SUFFIX)) {
      dt = dt.substring(0, dt.length() - ARRAY_SUFFIX.length());
    }
    int len = items == null ? 0 : items.length;
    if (DATATYPE_STRING.equals(dt)) {
      String[] values = new String[len];
      for (int i = 0; i < len; i++) {
        values[i] = items[i].getString();
      }
      return new AttributeValueStringArray(values);
    }
    Object[] values = new Object[len];
    for (int i = 0; i < len; i++) {
      values[i] = items[i].getObject();
    }
    return new AttributeValueArray(dt, values);
  }

  // ---------------------------------------------------------------------------------------------
  // conversions
  // ---------------------------------------------------------------------------------------------

  static boolean parseBoolean(String s) {
    s = s.trim();
    return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes");
  }

  static Date parseDate(String s, String format) throws Exception {
    s = s.trim();
    if (format != null && format.length() > 0) {
      try {
        return new SimpleDateFormat(format).parse(s);
      } catch (Exception e) {
        // not in the pattern: milliseconds
      }
    }
    long ms = Long.parseLong(s);
    return ms == 0 ? null : new Date(ms);
  }

  /**
   * the value as it is kept (for references the id).
   */
  public Object getAttributeValue() {
    return attributeValue;
  }

  /**
   * sets the value without any conversion.
   */
  public void setAttributeValueDirect(Object value) {
    this.attributeValue = value;
  }

  /**
   * the value as a java object (String, Long, Integer, Boolean, Double, Date, byte[]; references
   * as the id).
   */
  public Object getObject() {
    return attributeValue;
  }

  /**
   * the value without AttributeValue wrappers (lists and maps with plain items).
   */
  public Object unwrap() {
    return getObject();
  }

  public String getString() {
    Object v = getObject();
    if (v == null) {
      return null;
    }
    if (v instanceof Date) {
      return "" + ((Date) v).getTime();
    }
    if (v instanceof byte[]) {
      try {
        return new String((byte[]) v, "UTF-8");
      } catch (java.io.UnsupportedEncodingException e) {
        return new String((byte[]) v);
      }
    }
    return v.toString();
  }

  /**
   * 0 for no value; numbers, booleans (1/0), dates (ms) and numeric texts converted.
   */
  public long getLong() {
    Object v = getObject();
    if (v == null) {
      return 0;
    }
    if (v instanceof Number) {
      return ((Number) v).longValue();
    }
    if (v instanceof Boolean) {
      return ((Boolean) v).booleanValue() ? 1 : 0;
    }
    if (v instanceof Date) {
      return ((Date) v).getTime();
    }
    String s = getString().trim();
    if (s.length() == 0) {
      return 0;
    }
    if (s.equalsIgnoreCase("true")) {
      return 1;
    }
    if (s.equalsIgnoreCase("false")) {
      return 0;
    }
    try {
      return Long.parseLong(s);
    } catch (NumberFormatException e) {
      return (long) Double.parseDouble(s);
    }
  }

  public int getInteger() {
    return (int) getLong();
  }

  public double getDouble() {
    Object v = getObject();
    if (v == null) {
      return 0;
    }
    if (v instanceof Number) {
      return ((Number) v).doubleValue();
    }
    if (v instanceof String) {
      String s = ((String) v).trim();
      return s.length() == 0 ? 0 : Double.parseDouble(s);
    }
    return getLong();
  }

  /**
   * false for no value; numbers are true when not 0; texts when "true", "1" or "yes".
   */
  public boolean getBoolean() {
    Object v = getObject();
    if (v == null) {
      return false;
    }
    if (v instanceof Boolean) {
      return ((Boolean) v).booleanValue();
    }
    if (v instanceof Number) {
      return ((Number) v).longValue() != 0;
    }
    if (v instanceof String) {
      return parseBoolean((String) v);
    }
    return false;
  }

  /**
   * null for no value or 0; numbers are milliseconds.
   */
  public Date getDate() {
    Object v = getObject();
    if (v == null) {
      return null;
    }
    if (v instanceof Date) {
      return (Date) v;
    }
    long ms = getLong();
    return ms == 0 ? null : new Date(ms);
  }

  /**
   * a date as it is stored in the database: milliseconds, 0 for none.
   */
  public long getDateToDB(Date date) {
    return date == null ? 0 : date.getTime();
  }

  public byte[] getBytes() {
    Object v = getObject();
    if (v == null) {
      return null;
    }
    if (v instanceof byte[]) {
      return (byte[]) v;
    }
    try {
      return getString().getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      return getString().getBytes();
    }
  }

  /**
   * the binary value (same as getBytes).
   */
  public byte[] getBlob() {
    return getBytes();
  }

  /**
   * a double as text in the DecimalFormat pattern with the decimal separator.
   */
  public static String setDoubleValue(String pattern, char decimalSeparator, double value) {
    java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols();
    symbols.setDecimalSeparator(decimalSeparator);
    return new java.text.DecimalFormat(pattern, symbols).format(value);
  }

  /**
   * an integer as text in the DecimalFormat pattern (e.g. "0000000000" pads with zeros).
   */
  public static String setIntegerValue(String pattern, int value) {
    return new java.text.DecimalFormat(pattern).format(value);
  }

  /**
   * the object with the id of this value (a reference), null when there is none.
   */
  public GlobalObjectClientBean getGlobalObjectClientBean(SessionController sessionController) throws Exception {
    long id = getLong();
    if (id == 0) {
      return null;
    }
    return sessionController.getGlobalObjectById(new Long(id));
  }

  public DirectoryObjectClientBean getDirectoryObjectClientBean(SessionController sessionController) throws Exception {
    return (DirectoryObjectClientBean) getGlobalObjectClientBean(sessionController);
  }

  public DataBaseObjectClientBean getDataBaseObjectClientBean(SessionController sessionController) throws Exception {
    long id = getLong();
    if (id == 0) {
      return null;
    }
    return sessionController.getDataBaseObjectById(new Long(id));
  }

  /**
   * the value as a string array (a single value gives an array of one, no value null).
   */
  public String[] getStringArrayObject(SessionController sessionController) throws Exception {
    Object[] arr = getObjectArrayObject(sessionController);
    if (arr == null) {
      return null;
    }
    String[] sArr = new String[arr.length];
    for (int i = 0; i < arr.length; i++) {
      sArr[i] = arr[i] == null ? null : (arr[i] instanceof Date ? "" + ((Date) arr[i]).getTime() : arr[i].toString());
    }
    return sArr;
  }

  /**
   * the value as an object array (a single value gives an array of one, no value null).
   */
  public Object[] getObjectArrayObject(SessionController sessionController) throws Exception {
    Object v = getObject();
    if (v == null) {
      return null;
    }
    if (v instanceof Object[]) {
      return (Object[]) v;
    }
    return new Object[] { v };
  }

  // ---------------------------------------------------------------------------------------------
  // inheritance of extended attributes
  // ---------------------------------------------------------------------------------------------

  public boolean isInheritable() {
    return inheritable;
  }

  public void setInheritable(boolean inheritable) {
    this.inheritable = inheritable;
  }

  public boolean isInherited() {
    return inherited;
  }

  public void setInherited(boolean inherited) {
    this.inherited = inherited;
  }

  public Long getInheritedFrom() {
    return inheritedFrom;
  }

  public void setInheritedFrom(Long inheritedFrom) {
    this.inheritedFrom = inheritedFrom;
  }

  // ---------------------------------------------------------------------------------------------
  // XML
  // ---------------------------------------------------------------------------------------------

  /**
   * the start of the element of this value, without the closing "&gt;".
   */
  protected String setXMLStartTag(String attributeName) {
    return "<" + attributeName + " DATATYPE=\"" + getDataType() + "\"";
  }

  protected String setXMLEndTag(String attributeName) {
    return "</" + attributeName + ">";
  }

  /**
   * the value as element of the attributes XML; read back by newAttributeValueObject with the
   * DATATYPE and the text of the element.
   */
  public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly)
      throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append(setXMLStartTag(attributeName));
    sb.append(">");
    String s = getString();
    if (s != null) {
      sb.append(escapeXml(s));
    }
    sb.append(setXMLEndTag(attributeName));
    return sb.toString();
  }

  static String escapeXml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '&':
        sb.append("&amp;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      default:
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * whether the other value holds the same value (references by id, numbers by value, dates by
   * time; no value, an empty text and null count alike).
   */
  public boolean equals(SessionController sessionController, AttributeValue other) {
    Object a = getObject();
    Object b = other == null ? null : other.getObject();
    boolean aNone = a == null || "".equals(a);
    boolean bNone = b == null || "".equals(b);
    if (aNone || bNone) {
      return aNone && bNone;
    }
    if (a instanceof Object[] || b instanceof Object[]) {
      return a instanceof Object[] && b instanceof Object[] && java.util.Arrays.equals((Object[]) a, (Object[]) b);
    }
    if (a instanceof byte[] || b instanceof byte[]) {
      return java.util.Arrays.equals(getBytes(), other.getBytes());
    }
    if (a instanceof Date || b instanceof Date) {
      return getLong() == other.getLong();
    }
    if (a instanceof Number && b instanceof Number) {
      if (a instanceof Double || b instanceof Double || a instanceof Float || b instanceof Float) {
        return getDouble() == other.getDouble();
      }
      return getLong() == other.getLong();
    }
    if (a instanceof Boolean || b instanceof Boolean) {
      return getBoolean() == other.getBoolean();
    }
    return a.equals(b) || a.toString().equals(b.toString());
  }

  /**
   * the value as text for display: references as the name of the object (its id when it cannot be
   * read), arrays with their items, the rest as getString.
   */
  public String toString(SessionController sessionController) throws Exception {
    if (this instanceof AttributeValueGlobalObjectClientBean && !(this instanceof AttributeValueDataBaseObjectClientBean)) {
      long id = getLong();
      if (id == 0) {
        return "";
      }
      try {
        GlobalObjectClientBean go = getGlobalObjectClientBean(sessionController);
        return go == null ? "" + id : go.getName();
      } catch (Exception e) {
        return "" + id;
      }
    }
    if (this instanceof AttributeValueDataBaseObjectClientBean) {
      DataBaseObjectClientBean dbo = getDataBaseObjectClientBean(sessionController);
      return dbo == null ? "" : dbo.getName();
    }
    return toString();
  }

  public String toString() {
    String s = getString();
    return s == null ? "" : s;
  }
}
