package valdator.api.common.beans.common;

import valdator.api.common.beans.adapters.PropertyDeserializer;
import valdator.api.common.beans.adapters.PropertyMapAdapter;
import valdator.api.common.exceptions.ApiException;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Map von Eigenschaften. Für JAXB wird die interne Map über den
 * PropertyMapAdapter serialisiert.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyMap")
@XmlType(name = "PropertyMap")
public class PropertyMap extends Property {
    private static final long serialVersionUID = 1L;
    @XmlJavaTypeAdapter(PropertyMapAdapter.class)
    private Map<String, Property> properties = new HashMap<String, Property>();

    public PropertyMap() {
    }

    public PropertyMap(Map<String, Property> properties) {
        // The given map is used directly, not copied. Later changes on either side are visible on
        // both.
        this.properties = properties;
    }

    /**
     * Erstellt eine PropertyMap durch parsen eines JSon-Strings
     *
     * @param toParse JSonstring
     * @return Erstellte Map, oder null bei Fehlern
     */
    public static PropertyMap fromString(String toParse) {
        try {
            // A JSON scalar comes back as a map holding it under "". Any exception, including a
            // null parse result, is printed and yields null.
            return PropertyDeserializer.deserializeProperty(toParse).getMap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes valueOf(value).
     *
     * @param key   key
     * @param value value, any type
     */
    public void putObject(String key, Object value) {
        // valueOf stores a Property as the same instance and stores null as a null entry, so
        // containsKey then reports true for the key.
        this.properties.put(key, Property.valueOf(value));
    }

    /**
     * Writes valueOf(value).
     *
     * @param key   key
     * @param value value, any type
     */
    public void put(String key, Object value) {
        this.properties.put(key, Property.valueOf(value));
    }

    /**
     * Writes a PropertyLong
     *
     * @param key   key
     * @param value value, as long
     */
    public void put(String key, long value) {
        // An int argument such as put("k", 5) selects this overload, since widening is preferred
        // over boxing.
        this.properties.put(key, new PropertyLong(value));
    }

    /**
     * Writes a PropertyLong
     *
     * @param key   key
     * @param value value, as Long
     */
    public void put(String key, Long value) {
        this.properties.put(key, new PropertyLong(value));
    }

    /**
     * Writes a PropertyDouble
     *
     * @param key   key
     * @param value value, as Double
     */
    public void put(String key, Double value) {
        this.properties.put(key, new PropertyDouble(value));
    }

    /**
     * Writes a PropertyBoolean
     *
     * @param key   key
     * @param value value, as Boolean
     */
    public void put(String key, Boolean value) {
        this.properties.put(key, new PropertyBoolean(value));
    }

    /**
     * Writes a PropertyString
     *
     * @param key   key
     * @param value value, as String
     */
    public void put(String key, String value) {
        // Unlike put(String, Object), a null String is still wrapped in a PropertyString.
        this.properties.put(key, new PropertyString(value));
    }

    /**
     * Writes a PropertyArray
     *
     * @param key   key
     * @param value array
     */
    public void put(String key, String[] value) {
        // The array goes straight to the PropertyArray constructor instead of through valueOf.
        this.properties.put(key, new PropertyArray(value));
    }

    /**
     * Kopiert alle Werte einer PropertyMap in eine andere.
     *
     * @param other Die zu kopierende map.
     */
    public void putAll(PropertyMap other) {
        // The other map's Property instances are shared, not copied. Keys already present are
        // overwritten.
        this.properties.putAll(other.getProperties());
    }

    /**
     * Entfernt einen Wert aus der Map und gibt diesen zurück
     *
     * @param key key
     * @return Der alte Wert
     */
    public Property remove(String key) {
        return this.properties.remove(key);
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value, oder null.
     */
    public Property get(String key) {
        // A String argument selects this overload instead of get(Object); both read the same map.
        return this.properties.get(key);
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als Long, oder null.
     */
    public Long getLong(String key) {
        Property property = this.properties.get(key);
        if (property != null)
            return property.getLong();
        return null;
    }

    /**
     * Liest einen Zahlenwert aus. Wenn der Wert nicht existiert oder nicht als
     * Zahl vorliegt, wird defaultValue zurückgegeben.
     *
     * @param key          key
     * @param defaultValue Return-Wert, wenn keine interpretierbare Daten existieren
     * @return Daten, oder Default-Wert
     */
    public long getLong(String key, long defaultValue) {
        // The default covers three cases: a missing key, a key mapped to null, and a value that
        // gives no Long. In the typed getters, a key mapped to null always behaves like a missing
        // key.
        Property property = this.properties.get(key);
        if (property != null) {
            Long value = property.getLong();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als Double, oder null.
     */
    public Double getDouble(String key) {
        Property property = this.properties.get(key);
        if (property != null)
            return property.getDouble();
        return null;
    }

    /**
     * Liest einen Zahlenwert aus. Wenn der Wert nicht existiert oder nicht als
     * Zahl vorliegt, wird defaultValue zurückgegeben.
     *
     * @param key          key
     * @param defaultValue Return-Wert, wenn keine interpretierbare Daten existieren
     * @return Daten, oder Default-Wert
     */
    public double getDouble(String key, double defaultValue) {
        Property property = this.properties.get(key);
        if (property != null) {
            Double value = property.getDouble();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als boolean, oder null.
     */
    public Boolean getBoolean(String key) {
        Property property = this.properties.get(key);
        if (property != null)
            return property.getBoolean();
        return null;
    }

    /**
     * Liest einen boolean-Wert aus. Wenn der Wert nicht existiert oder nicht als
     * boolean vorliegt, wird defaultValue zurückgegeben.
     *
     * @param key          key
     * @param defaultValue Return-Wert, wenn keine interpretierbare Daten existieren
     * @return Daten, oder Default-Wert
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Property property = this.properties.get(key);
        if (property != null) {
            Boolean value = property.getBoolean();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert. Wenn das Objekt nicht als String repräsentierbar ist, wird
     * da null zurückgegeben.
     *
     * @param key key
     * @return Entsprechendes value als String, oder null.
     */
    public String getString(String key) {
        Property property = this.properties.get(key);
        if (property != null)
            return property.getString();
        return null;
    }

    /**
     * Wie {@link #getString(String)}, gibt defaultValue zurück,
     * wenn key nicht existiert. Wenn das Objekt nicht als String repräsentierbar ist, wird
     * da defaultValue zurückgegeben.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return Entsprechendes value als String, oder defaultValue.
     */
    public String getString(String key, String defaultValue) {
        Property property = this.properties.get(key);
        if (property != null) {
            String value = property.getString();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt defaultValue zurück,
     * wenn key nicht existiert.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return Entsprechendes value als Date, oder defaultValue.
     */
    public Date getDate(String key, Date defaultValue) throws ApiException {
        Property property = this.properties.get(key);
        if (property != null) {
            // The default covers only a missing key or a null date. An unparseable string still
            // throws ApiException.
            Date value = property.getDate();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt defaultValue zurück,
     * wenn key nicht existiert.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return Entsprechendes value als DateTime, oder defaultValue.
     */
    public Date getDateTime(String key, Date defaultValue) throws ApiException {
        Property property = this.properties.get(key);
        if (property != null) {
            Date value = property.getDateTime();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als PropertyMap, oder null.
     */
    public PropertyMap getMap(String key) {
        Property property = this.properties.get(key);
        // A scalar value is returned wrapped under "" in a new map, not as null. A stored
        // PropertyMap is returned as the same instance, so changes to it write through.
        if (property != null)
            return property.getMap();
        return null;
    }

    /**
     * Wie {@link #get(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als PropertyArray, oder null.
     */
    public PropertyArray getArray(String key) {
        Property property = this.properties.get(key);
        // A scalar value is returned wrapped in a new one-element array, not as null.
        if (property != null)
            return property.getArray();
        return null;
    }

    /**
     * Wie {@link #remove(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als Long, oder null.
     */
    public Long removeLong(String key) {
        // The entry is removed even when the value cannot be converted and null or the default is
        // returned.
        Property property = this.properties.remove(key);
        if (property != null)
            return property.getLong();
        return null;
    }

    /**
     * Entfernt einen Zahlenwert und gibt ihn zurück. Wenn der Wert nicht existiert
     * oder nicht als Zahl vorliegt, wird defaultValue zurückgegeben.
     *
     * @param key          key
     * @param defaultValue Return-Wert, wenn keine interpretierbare Daten existieren
     * @return Daten, oder Default-Wert
     */
    public long removeLong(String key, long defaultValue) {
        Property property = this.properties.remove(key);
        if (property != null) {
            Long value = property.getLong();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #remove(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als double, oder null.
     */
    public Double removeDouble(String key) {
        Property property = this.properties.remove(key);
        if (property != null)
            return property.getDouble();
        return null;
    }

    /**
     * Entfernt einen Zahlenwert und gibt ihn zurück. Wenn der Wert nicht existiert
     * oder nicht als Zahl vorliegt, wird defaultValue zurückgegeben.
     *
     * @param key          key
     * @param defaultValue Return-Wert, wenn keine interpretierbare Daten existieren
     * @return Daten, oder Default-Wert
     */
    public double removeDouble(String key, double defaultValue) {
        Property property = this.properties.remove(key);
        if (property != null) {
            Double value = property.getDouble();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #remove(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als boolean, oder null.
     */
    public Boolean removeBoolean(String key) {
        Property property = this.properties.remove(key);
        if (property != null)
            return property.getBoolean();
        return null;
    }

    /**
     * Entfernt einen boolean-Wert und gibt ihn zurück. Wenn der Wert nicht existiert
     * oder nicht als boolean vorliegt, wird defaultValue zurückgegeben.
     *
     * @param key          key
     * @param defaultValue Return-Wert, wenn keine interpretierbare Daten existieren
     * @return Daten, oder Default-Wert
     */
    public boolean removeBoolean(String key, boolean defaultValue) {
        Property property = this.properties.remove(key);
        if (property != null) {
            Boolean value = property.getBoolean();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #remove(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert. Wenn das Objekt nicht als String repräsentierbar ist, wird
     * da null zurückgegeben.
     *
     * @param key key
     * @return Entsprechendes value als String, oder null.
     */
    public String removeString(String key) {
        Property property = this.properties.remove(key);
        if (property != null)
            return property.getString();
        return null;
    }

    /**
     * Wie {@link #removeString(String)}, gibt defaultValue zurück,
     * wenn key nicht existiert. Wenn das Objekt nicht als String repräsentierbar ist, wird
     * da defaultValue zurückgegeben.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return Entsprechendes value als String, oder defaultValue.
     */
    public String removeString(String key, String defaultValue) {
        Property property = this.properties.remove(key);
        if (property != null) {
            String value = property.getString();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #remove(Object)}, erwartet jedoch einen String und gibt defaultValue zurück,
     * wenn key nicht existiert.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return Entsprechendes value als Date, oder defaultValue.
     */
    public Date removeDate(String key, Date defaultValue) throws ApiException {
        // The entry is removed before parsing, so it is gone even when parsing throws.
        Property property = this.properties.remove(key);
        if (property != null) {
            Date value = property.getDate();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #remove(Object)}, erwartet jedoch einen String und gibt defaultValue zurück,
     * wenn key nicht existiert.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return Entsprechendes value als DateTime, oder defaultValue.
     */
    public Date removeDateTime(String key, Date defaultValue) throws ApiException {
        Property property = this.properties.remove(key);
        if (property != null) {
            Date value = property.getDateTime();
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    /**
     * Wie {@link #remove(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als PropertyMap, oder null.
     */
    public PropertyMap removeMap(String key) {
        Property property = this.properties.remove(key);
        if (property != null)
            return property.getMap();
        return null;
    }

    /**
     * Wie {@link #remove(Object)}, erwartet jedoch einen String und gibt null zurück,
     * wenn key nicht existiert.
     *
     * @param key key
     * @return Entsprechendes value als PropertyArray, oder null.
     */
    public PropertyArray removeArray(String key) {
        Property property = this.properties.remove(key);
        if (property != null)
            return property.getArray();
        return null;
    }

    /**
     * Ersetzt die interne Map durch die übergebene; sie wird nicht kopiert.
     *
     * @param properties neue Property-Map.
     */
    public void setProperties(Map<String, Property> properties) {
        // The map is replaced without a copy, and the previous map is no longer referenced by this
        // instance.
        this.properties = properties;
    }

    @Override
    public PropertyMap getMap() {
        // Returns itself, so nested maps read via getMap(key) are live.
        return this;
    }

    /**
     * Verschafft Zugriff auf die interne Repräsentation als Map<String, Property>.
     *
     * @return properties
     */
    public Map<String, Property> getProperties() {
        // Returns the live internal map. Changes made to it change this PropertyMap.
        return this.properties;
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public int size() {
        return this.properties.size();
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public boolean isEmpty() {
        return this.properties.isEmpty();
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public boolean containsKey(Object key) {
        return this.properties.containsKey(key);
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public boolean containsValue(Object value) {
        return this.properties.containsValue(value);
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public Property put(String key, Property value) {
        // The value is stored as given, without valueOf, and the previous value is returned.
        return this.properties.put(key, value);
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public Property get(Object key) {
        // Keys are Strings, so a key of any other type never matches.
        return this.properties.get(key);
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public Property remove(Object key) {
        return this.properties.remove(key);
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public Set<Map.Entry<String, Property>> entrySet() {
        // This view and the key and value views below are live; removing through them removes from
        // this map.
        return this.properties.entrySet();
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public Set<String> keySet() {
        return this.properties.keySet();
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public Collection<Property> values() {
        return this.properties.values();
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public void putAll(Map<? extends String, ? extends Property> m) {
        this.properties.putAll(m);
    }

    /**
     * Entspricht der gleichnamigen Map-Methode.
     */
    public void clear() {
        this.properties.clear();
    }
}
