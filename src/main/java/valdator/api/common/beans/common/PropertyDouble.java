package valdator.api.common.beans.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Eigenschaft mit einer Fließkommazahl als Wert.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyDouble")
@XmlType(name = "PropertyDouble")
public class PropertyDouble extends Property {
    private static final long serialVersionUID = 1L;
    @XmlElement
    private Double value;

    public PropertyDouble() {
    }

    public PropertyDouble(double value) {
        this.value = value;
    }

    public PropertyDouble(Double value) {
        this.value = value;
    }

    @Override
    public Object getObject() {
        return this.value;
    }

    @Override
    public Double getDouble() {
        return this.value;
    }

    @Override
    public Long getLong() {
        return this.value != null ? Long.valueOf(this.value.longValue()) : null;
    }
}
