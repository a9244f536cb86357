package valdator.support.beans.request;

import javax.xml.bind.annotation.XmlType;

/**
 * The button pressed (query parameter button).
 */
@XmlType(name = "ConfigButtonRequest")
public class ConfigButtonRequest extends DefaultRequest {
    private String button;

    public String getButton() {
        return this.button;
    }

    public void setButton(String button) {
        this.button = button;
    }
}
