/*
 * Extends BaseResponse with one PropertyMap of property values. It starts empty, so getData is
 * non-null until setData replaces it, possibly with null.
 */
package valdator.api.object.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetResponse")
public class GetResponse extends BaseResponse {

  @ApiDocModelParam(desc = "A list of objects, containing a list of property values (name-value-pairs)", items = "Array of Properties")
  private PropertyMap data = new PropertyMap();

  public void setData(PropertyMap data) {
    this.data = data;
  }

  public PropertyMap getData() {
    return data;
  }

}
