package valdator.api.common.beans.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Eigenschaft mit einem String als Wert. Zahlen und Wahrheitswerte werden bei Bedarf aus dem
 * String gelesen.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyString")
@XmlType(name = "PropertyString")
public class PropertyString extends Property {
    private static final long serialVersionUID = 1L;
    @XmlElement
    private String value;

    public PropertyString() {
    }

    public PropertyString(String value) {
        this.value = value;
    }

    @Override
    public Object getObject() {
        return this.value;
    }

    @Override
    public String getString() {
        return this.value;
    }

    @Override
    public Long getLong() {
        // a string that is no number gives no Long
        try {
            return Long.valueOf(this.value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Double getDouble() {
        try {
            return Double.valueOf(this.value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Boolean getBoolean() {
        if ("true".equalsIgnoreCase(this.value))
            return Boolean.TRUE;
        if ("false".equalsIgnoreCase(this.value))
            return Boolean.FALSE;
        return null;
    }
}
