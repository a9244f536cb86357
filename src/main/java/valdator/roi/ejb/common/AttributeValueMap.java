package valdator.roi.ejb.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map of attribute values with case insensitive key lookup.
 */
public class AttributeValueMap extends AttributeValue implements Map<String, AttributeValue>{

  private static final long serialVersionUID = 1L;
  private final Map<String, AttributeValue> map;
  /**
   * Maps each lower-cased key to the key as it is stored in map; the case-insensitive lookups in
   * get, containsKey and remove go through here.
   */
  private Map<String, String> lowerCase;



  public AttributeValueMap(){
    // The base class value and map are one and the same HashMap, so getMap, unwrap and the base
    // class all see the same entries.
    this.attributeValue = this.map = new HashMap<String, AttributeValue>();
    this.lowerCase = new HashMap<String, String>();
  }

  public AttributeValueMap(Map<String, AttributeValue> pairs){
    // this() must run first so that lowerCase exists before putAll fills it.
    this();
    this.putAll(pairs);
  }

  /* (non-Javadoc)
   * @see java.util.Map#put
   */
  public AttributeValue put(String attributeName, AttributeValue attributeValue){
    // case insensitive
    String storedKey = this.lowerCase.put(attributeName.toLowerCase(), attributeName);
    // The key keeps its original case in map. A key that differs only in case from a stored one
    // replaces that entry. A null name throws on toLowerCase.
    if (storedKey != null && !storedKey.equals(attributeName)){
      AttributeValue previous = map.remove(storedKey);
      map.put(attributeName, attributeValue);
      return previous;
    }
    return map.put(attributeName, attributeValue);
  }


  public String getDataType(){
    return "MAP";
  }

  @Override
  public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly) throws Exception{
    StringBuilder sb = new StringBuilder();
    sb.append(setXMLStartTag(attributeName));
    sb.append(">\n");
    // Child tags follow HashMap iteration order, not insertion order.
    for (Map.Entry<String, AttributeValue> entry: this.map.entrySet()){
      sb.append(entry.getValue().getXMLTag(sessionController, entry.getKey(), globalObjectOnly));
      sb.append("\n");
    }
    sb.append(setXMLEndTag(attributeName));
    return sb.toString();
  }

  /* (non-Javadoc)
   * @see java.util.Map#size()
   */
  public int size(){
    return map.size();
  }

  /* (non-Javadoc)
   * @see java.util.Map#isEmpty()
   */
  public boolean isEmpty(){
    return map.isEmpty();
  }

  /* (non-Javadoc)
   * @see java.util.Map#containsKey(java.lang.Object)
   */
  public boolean containsKey(Object key){
    // case insensitive
    return this.lowerCase.containsKey(((String)key).toLowerCase());
  }

  /* (non-Javadoc)
   * @see java.util.Map#containsValue(java.lang.Object)
   */
  public boolean containsValue(Object value){
    return map.containsValue(value);
  }

  /* (non-Javadoc)
   * @see java.util.Map#get(java.lang.Object)
   */
  public AttributeValue get(Object key){
    // case insensitive
    return map.get(this.lowerCase.get(((String)key).toLowerCase()));
  }

  /* (non-Javadoc)
   * @see java.util.Map#remove(java.lang.Object)
   */
  public AttributeValue remove(Object key){
    // case insensitive
    String mainKey = this.lowerCase.get(((String)key).toLowerCase());
    // An unknown key returns null and leaves both maps untouched.
    if (mainKey == null){
      return null;
    }
    this.lowerCase.remove(mainKey.toLowerCase());
    return map.remove(mainKey);
  }

  /* (non-Javadoc)
   * @see java.util.Map#putAll(java.util.Map)
   */
  public void putAll(Map<? extends String, ? extends AttributeValue> m){
    // As with put, a key that differs only in case from an existing one replaces that entry.
    for (Map.Entry<? extends String, ? extends AttributeValue> entry: m.entrySet()){
      put(entry.getKey(), entry.getValue());
    }
  }

  /* (non-Javadoc)
   * @see java.util.Map#clear()
   */
  public void clear(){
    map.clear();
    this.lowerCase.clear();
  }

  /* (non-Javadoc)
   * @see java.util.Map#keySet()
   */
  public Set<String> keySet(){
    // Changes made through keySet, values or entrySet are not mirrored into lowerCase.
    return map.keySet();
  }

  /* (non-Javadoc)
   * @see java.util.Map#values()
   */
  public Collection<AttributeValue> values(){
    return map.values();
  }

  /* (non-Javadoc)
   * @see java.util.Map#entrySet()
   */
  public Set<Entry<String, AttributeValue>> entrySet(){
    return map.entrySet();
  }

  /**
   * This is the live backing map; puts made through it bypass lowerCase, so get and containsKey
   * will not find them.
   */
  public Map<String, AttributeValue> getMap(){
    return this.map;
  }

  /**
   * returns a map with same pairs but objects instead of
   * AttributeValue objects.
   * caution: modifications on map will have no effect on this map!
   */
  public Map<String, Object> unwrap(){
    // Keys keep their original case, so lookups in the result are case sensitive.
    Map<String, Object> result = new HashMap<String, Object>(map.size());
    for (Map.Entry<String, AttributeValue> entry: map.entrySet()){
      result.put(entry.getKey(), entry.getValue().unwrap());
    }
    return result;
  }
}
