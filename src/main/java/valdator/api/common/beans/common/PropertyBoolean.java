package valdator.api.common.beans.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Eigenschaft mit einem Wahrheitswert.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyBoolean")
@XmlType(name = "PropertyBoolean")
public class PropertyBoolean extends Property {
    private static final long serialVersionUID = 1L;
    @XmlElement
    private Boolean value;

    public PropertyBoolean() {
    }

    public PropertyBoolean(Boolean value) {
        this.value = value;
    }

    @Override
    public Object getObject() {
        return this.value;
    }

    @Override
    public Boolean getBoolean() {
        return this.value;
    }
}
