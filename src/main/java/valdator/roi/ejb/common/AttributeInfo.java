package valdator.roi.ejb.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One field for the search index (and of a search result): the value, its data type and whether
 * it holds several values (then value is a List). Keys of the attribute maps are lower case.
 */
public class AttributeInfo {

  public enum DataType {
    BOOL, DATE, DOUBLE, FLOAT, INT, LONG, STRING, TEXT
  }

  public Object value;
  public DataType dataType;
  public boolean array;

  public AttributeInfo(Object value, DataType dataType, boolean array) {
    this.value = value;
    this.dataType = dataType;
    this.array = array;
  }

  /**
   * the data type of a single java value; null for types the index does not know.
   */
  private static DataType typeOf(Object value) {
    if (value instanceof String) {
      return DataType.STRING;
    }
    if (value instanceof Long) {
      return DataType.LONG;
    }
    if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      return DataType.INT;
    }
    if (value instanceof Double) {
      return DataType.DOUBLE;
    }
    if (value instanceof Float) {
      return DataType.FLOAT;
    }
    if (value instanceof Boolean) {
      return DataType.BOOL;
    }
    if (value instanceof Date) {
      return DataType.DATE;
    }
    return null;
  }

  /**
   * info of a value: a collection or an array gives an array info with the type of its first
   * item; null when there is no value or no index type for it.
   */
  public static AttributeInfo getFromObject(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Object[]) {
      List<Object> list = new ArrayList<Object>();
      for (Object o : (Object[]) value) {
        list.add(o);
      }
      value = list;
    }
    if (value instanceof Collection) {
      List<Object> list = new ArrayList<Object>();
      DataType type = null;
      for (Object o : (Collection<?>) value) {
        if (o == null) {
          continue;
        }
        if (type == null) {
          type = typeOf(o);
        }
        list.add(o);
      }
      if (type == null) {
        type = DataType.STRING;
      }
      return new AttributeInfo(list, type, true);
    }
    DataType type = typeOf(value);
    if (type == null) {
      return null;
    }
    return new AttributeInfo(value, type, false);
  }

  /**
   * info of a value with the given data type.
   */
  public static AttributeInfo getFromObject(Object value, DataType dataType) {
    AttributeInfo info = getFromObject(value);
    if (info != null) {
      info.dataType = dataType;
    }
    return info;
  }

  /**
   * info of the value of an attribute value (references are given as their ids, binary values are
   * not indexed).
   */
  public static AttributeInfo getFromObject(Object value, AttributeValue av) {
    if (av instanceof AttributeValueBlob) {
      return null;
    }
    return getFromObject(value);
  }

  public static void put(Map<String, AttributeInfo> attributes, String key, AttributeInfo info) {
    if (info != null) {
      attributes.put(key.toLowerCase(), info);
    }
  }

  public static void put(Map<String, AttributeInfo> attributes, String key, Object value) {
    put(attributes, key, getFromObject(value));
  }

  public static void put(Map<String, AttributeInfo> attributes, String key, Object value, AttributeValue av) {
    put(attributes, key, getFromObject(value, av));
  }

  /**
   * adds the value (or the values of a collection / array) to the array field of the key.
   */
  public static void putAsArray(Map<String, AttributeInfo> attributes, String key, Object value, AttributeValue av) {
    AttributeInfo add = getFromObject(value, av);
    if (add == null) {
      return;
    }
    key = key.toLowerCase();
    AttributeInfo info = attributes.get(key);
    List<Object> list;
    if (info != null && info.value instanceof List) {
      list = (List<Object>) info.value;
    } else {
      list = new ArrayList<Object>();
      if (info != null) {
        list.add(info.value);
      }
    }
    if (add.array) {
      list.addAll((List<Object>) add.value);
    } else {
      list.add(add.value);
    }
    attributes.put(key, new AttributeInfo(list, add.dataType, true));
  }
}
