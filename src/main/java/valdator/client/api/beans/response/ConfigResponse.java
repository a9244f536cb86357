/*
 * Response bean for the client config call; it adds one settable add-on property map, which
 * ClientImpl.config fills, to the BaseResponse fields.
 */
package valdator.client.api.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConfigResponse")
public class ConfigResponse extends BaseResponse {

    private PropertyMap addOns;

    public PropertyMap getAddOns() {
        return addOns;
    }

    public void setAddOns(PropertyMap addOns) {
        this.addOns = addOns;
    }

}
