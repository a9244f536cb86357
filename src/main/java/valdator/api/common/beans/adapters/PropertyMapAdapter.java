package valdator.api.common.beans.adapters;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyBoolean;
import valdator.api.common.beans.common.PropertyDouble;
import valdator.api.common.beans.common.PropertyLong;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Bildet die Map einer PropertyMap für JAXB auf eine Liste von Schlüssel-Wert-Einträgen ab.
 */
public class PropertyMapAdapter extends XmlAdapter<PropertyMapAdapter.Entries, Map<String, Property>> {

    @XmlType(name = "PropertyMapEntries")
    public static class Entries {
        @XmlElement(name = "entry")
        public List<Entry> entries = new ArrayList<Entry>();
    }

    @XmlType(name = "PropertyMapEntry")
    @XmlSeeAlso({ PropertyString.class, PropertyLong.class, PropertyDouble.class, PropertyBoolean.class, PropertyArray.class, PropertyMap.class })
    public static class Entry {
        @XmlAttribute
        public String key;
        @XmlElement
        public Property value;
    }

    @Override
    public Map<String, Property> unmarshal(Entries v) throws Exception {
        Map<String, Property> map = new HashMap<String, Property>();
        if (v != null)
            for (Entry entry : v.entries)
                map.put(entry.key, entry.value);
        return map;
    }

    @Override
    public Entries marshal(Map<String, Property> v) throws Exception {
        if (v == null)
            return null;
        Entries entries = new Entries();
        for (Map.Entry<String, Property> e : v.entrySet()) {
            Entry entry = new Entry();
            entry.key = e.getKey();
            entry.value = e.getValue();
            entries.entries.add(entry);
        }
        return entries;
    }
}
