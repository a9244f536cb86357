package valdator.api.common.beans.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Eigenschaft mit einer Ganzzahl als Wert.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyLong")
@XmlType(name = "PropertyLong")
public class PropertyLong extends Property {
    private static final long serialVersionUID = 1L;
    @XmlElement
    private Long value;

    public PropertyLong() {
    }

    public PropertyLong(long value) {
        this.value = value;
    }

    public PropertyLong(Long value) {
        this.value = value;
    }

    @Override
    public Object getObject() {
        return this.value;
    }

    @Override
    public Long getLong() {
        return this.value;
    }

    @Override
    public Double getDouble() {
        return this.value != null ? Double.valueOf(this.value.doubleValue()) : null;
    }
}
