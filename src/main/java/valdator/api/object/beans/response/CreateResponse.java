/*
 * Extends BaseResponse with one PropertyMap of returned property values. It starts empty, so
 * getData gives a non-null map until setData replaces it, possibly with null.
 */
package valdator.api.object.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="CreateResponse")
public class CreateResponse extends BaseResponse {

    @ApiDocModelParam(desc = "A list of objects, containing a list of property values (name-value-pairs)", items = "Objects (Array of Properties)")
    private PropertyMap data = new PropertyMap();

    public void setData(PropertyMap data) {
       this.data = data;
    }

    public PropertyMap getData() {
       return this.data;
    }
}
