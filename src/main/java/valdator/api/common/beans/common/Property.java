package valdator.api.common.beans.common;

import valdator.api.common.beans.adapters.PropertyDeserializer;
import valdator.api.common.beans.adapters.PropertySerializer;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Diese Klasse repräsentiert einen allgemein gültigen Container für Strings,
 * Zahlen, Datum, Listen, Dictionarys etc.
 * Zur besseren Nutzung gibt es statische valueOf()-Methoden die auf Basis der
 * Java-Objekte einfache Property-Implementierungen instanzieren.
 * fromString()-Methoden interpretieren JSON-Strings und instanzieren die
 * Property-Implementierungen. Die Klasse ist sowohl für JSon- als auch für
 * JAXB-Marshalling annotiert.
 */
@JsonSerialize(using = PropertySerializer.class)
@JsonDeserialize(using = PropertyDeserializer.class)
@XmlType(name = "Property")
public abstract class Property implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * One writer is shared by all instances. Serialization goes through the PropertySerializer
     * named on the class.
     */
    private static final ObjectWriter writer = new ObjectMapper().writer();

    /**
     * Parst den übergebenen String und erzeugt die entsprechende
     * Property-Implementierung mit Kinder-Eigenschaften wie Listen oder
     * Dictionarys.
     *
     * @param toParse JSON-String
     * @return Property-Struktur
     */
    public static Property fromString(String toParse) {
        return PropertyDeserializer.deserializeProperty(toParse);
    }

    /**
     * Übersetzt durch Property-Objekte repräsentierte Java-Objekte zurück in
     * echte Java-Objekte. Rekursiv werden Arrays und Maps erkannt und umgesetzt.
     *
     * @param value Objekt das enthüllt werden soll.
     * @return Ergebnis
     */
    public static Object unwrap(Object value) {
        // PropertyArray and PropertyMap are tested before plain Property because they are Property
        // subclasses whose contents must be unwrapped recursively. Null and non-Property values
        // are returned unchanged.
        if (value instanceof PropertyArray) {
            PropertyArray propertyArray = (PropertyArray) value;
            List<Object> result = new ArrayList<Object>(propertyArray.size());
            for (Property item : propertyArray)
                result.add(Property.unwrap(item));
            return result;
        } else if (value instanceof PropertyMap) {
            PropertyMap propertyMap = (PropertyMap) value;
            // Keys are kept as they are. Each value is unwrapped into a new HashMap, so the result
            // does not share structure with the map.
            Map<String, Object> result = new HashMap<String, Object>(propertyMap.size());
            for (Map.Entry<String, Property> entry : propertyMap.getProperties().entrySet())
                result.put(entry.getKey(), Property.unwrap(entry.getValue()));
            return result;
        } else if (value instanceof Property) {
            Property property = (Property) value;
            return property.getObject();
        }
        return value;
    }

    /**
     * Erzeugt eine Property mit dem übergebenen Objekt als Wert.
     * Prüft den Datentyp und wählt die passende Implementierung; Arrays,
     * Iterables und Maps werden rekursiv durchlaufen.
     *
     * @param value Objekt
     * @return Property die dieses Objekt repräsentiert.
     */
    public static Property valueOf(Object value) {
        // A Property is returned as the same instance. Otherwise a fresh identity set starts cycle
        // tracking, so objects are compared by reference, not by equals.
        return (value instanceof Property) ? (Property) value : Property.valueOf(value, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    protected static Property valueOf(Object value, Set<Object> handled) {
        // Null yields null, so arrays and maps built here may hold null entries.
        if (value == null)
            return null;
        // Order matters. Scalars are matched before the cycle check, so they never enter the
        // handled set, and equal strings are never dropped.
        if (value instanceof Property)
            return (Property) value;
        else if (value instanceof AttributeValue)
            return Property.valueOf(((AttributeValue) value).getObject(), handled);
        else if (value instanceof Date)
            return new PropertyString(DataTypes.dateTimeToString((Date) value));
        else if (value instanceof GlobalObjectClientBean)
            return new PropertyLong(Objects.getId((GlobalObjectClientBean) value));
        else if (value instanceof Long)
            return new PropertyLong((Long) value);
        else if (value instanceof Integer)
            return new PropertyLong(((Integer) value).intValue());
        else if (value instanceof Double)
            return new PropertyDouble((Double) value);
        else if (value instanceof Float)
            return new PropertyDouble(((Float) value).floatValue());
        else if (value instanceof Boolean)
            return new PropertyBoolean((Boolean) value);
        else if (value instanceof String)
            return new PropertyString((String) value);
        // bereits in Bearbeitung befindliche Objekte (Zyklen) werden übersprungen
        else if (handled.contains(value))
            return null;
        else {
            // The object is added before recursing and removed in finally, so only the current
            // path counts. The same list referenced twice side by side is converted twice, and
            // only a reference back to an enclosing object becomes null.
            handled.add(value);
            try {
                if (value instanceof Object[]) {
                    PropertyArray array = new PropertyArray();
                    for (Object item : (Object[]) value)
                        array.add(Property.valueOf(item, handled));
                    return array;
                } else if (value instanceof Iterable<?>) {
                    PropertyArray array = new PropertyArray();
                    for (Object item : (Iterable<?>) value)
                        array.add(Property.valueOf(item, handled));
                    return array;
                } else if (value instanceof Map<?, ?>) {
                    PropertyMap map = new PropertyMap();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                        map.put(entry.getKey().toString(), Property.valueOf(entry.getValue(), handled));
                    return map;
                } else
                    return new PropertyString(value.toString());
            } finally {
                handled.remove(value);
            }
        }
    }

    @Override
    public String toString() {
        try {
            // toString never throws. On a write error it returns the exception message instead of
            // JSON.
            return writer.writeValueAsString(this);
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    public String toPrettyString() throws IOException {
        return writer.withDefaultPrettyPrinter().writeValueAsString(this);
    }

    /**
     * Liefert den Wert als Java-Objekt; in der Basisklasse null.
     *
     * @return Java-Objekt oder null
     */
    public Object getObject() {
        return null;
    }

    /**
     * Liefert den Wert als Long; in der Basisklasse null.
     *
     * @return Long oder null
     */
    public Long getLong() {
        return null;
    }

    /**
     * Liefert den Wert als Double; in der Basisklasse null.
     *
     * @return Double oder null
     */
    public Double getDouble() {
        return null;
    }

    /**
     * Liefert den Wert als Boolean; in der Basisklasse null.
     *
     * @return Boolean oder null
     */
    public Boolean getBoolean() {
        return null;
    }

    /**
     * Wenn von sich aus kein String vorliegt, wird mit toString() ein
     * Versuch unternommen, einen String bereit zu stellen.
     *
     * @return String, oder string-äquivalent;
     */
    public String getString() {
        // Null when getObject gives null, which is always the case in the base class and in
        // PropertyMap.
        Object object = this.getObject();
        if (object != null) {
            return object.toString();
        }
        return null;
    }

    /**
     * Interpretiert den String-Wert als {@link Date}.
     *
     * @return das als String interpretierte Datum
     * @throws ApiException wenn der String kein gültiges Datum ist
     */
    public Date getDate() throws ApiException {
        try {
            // A parse failure becomes ApiInvalidParameterException naming the string that failed.
            return DataTypes.stringToDate(this.getString());
        } catch (ParseException e) {
            throw new ApiInvalidParameterException("Unparseable date: " + this.getString(), e);
        }
    }

    /**
     * Interpretiert den String-Wert als {@link Date} mit Uhrzeit.
     *
     * @return das als String interpretierte Datum
     * @throws ApiException wenn der String kein gültiges Datum mit Uhrzeit ist
     */
    public Date getDateTime() throws ApiException {
        try {
            return DataTypes.stringToDateTime(this.getString());
        } catch (ParseException e) {
            throw new ApiInvalidParameterException("Unparseable date/time: " + this.getString(), e);
        }
    }

    /**
     * Liefert eine PropertyMap, die diese Property unter dem leeren Schlüssel enthält.
     *
     * @return PropertyMap
     */
    public PropertyMap getMap() {
        // A scalar is wrapped under the key "" in a new map. PropertyMap overrides this to return
        // itself.
        PropertyMap result = new PropertyMap();
        result.put("", this);
        return result;
    }

    /**
     * Liefert ein PropertyArray, das diese Property als einziges Element enthält.
     *
     * @return PropertyArray
     */
    public PropertyArray getArray() {
        // A new array is built on every call, so adding to it leaves this property unchanged.
        PropertyArray result = new PropertyArray();
        result.add(this);
        return result;
    }
}
