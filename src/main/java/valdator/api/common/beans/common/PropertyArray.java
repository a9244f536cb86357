package valdator.api.common.beans.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Liste von Eigenschaften.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyArray")
@XmlType(name = "PropertyArray")
@XmlSeeAlso({ PropertyString.class, PropertyLong.class, PropertyDouble.class, PropertyBoolean.class, PropertyMap.class })
public class PropertyArray extends Property implements Iterable<Property> {
    private static final long serialVersionUID = 1L;
    @XmlElement(name = "item")
    private List<Property> properties;

    public PropertyArray() {
        this.properties = new ArrayList<Property>();
    }

    public PropertyArray(int initialCapacity) {
        this.properties = new ArrayList<Property>(initialCapacity);
    }

    public PropertyArray(String[] values) {
        this.properties = new ArrayList<Property>();
        if (values != null)
            for (String value : values)
                this.properties.add(new PropertyString(value));
    }

    public PropertyArray(Collection<? extends Property> properties) {
        this.properties = new ArrayList<Property>(properties);
    }

    /**
     * Hängt valueOf(value) an.
     */
    public void add(Object value) {
        this.properties.add(Property.valueOf(value));
    }

    public void add(Property value) {
        this.properties.add(value);
    }

    public void addAll(Collection<? extends Property> values) {
        this.properties.addAll(values);
    }

    public Property get(int index) {
        return this.properties.get(index);
    }

    /**
     * Wie {@link #get(int)}, als PropertyMap (ein Einzelwert wird unter dem leeren Schlüssel
     * eingepackt); null für ein null-Element.
     */
    public PropertyMap getMap(int index) {
        Property property = this.properties.get(index);
        if (property != null)
            return property.getMap();
        return null;
    }

    public int size() {
        return this.properties.size();
    }

    public boolean isEmpty() {
        return this.properties.isEmpty();
    }

    /**
     * Verschafft Zugriff auf die interne Liste.
     */
    public List<Property> getProperties() {
        return this.properties;
    }

    @Override
    public Iterator<Property> iterator() {
        return this.properties.iterator();
    }

    @Override
    public PropertyArray getArray() {
        return this;
    }
}
