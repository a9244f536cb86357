package valdator.support.beans.request;

import javax.xml.bind.annotation.XmlType;

/**
 * save=true stores the configuration; left false, it is only set for the time being.
 */
@XmlType(name = "SetConfigRequest")
public class SetConfigRequest extends DefaultRequest {
    private boolean save = false;

    public boolean isSave() {
        return this.save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }
}
