/*
 * Extends BaseResponse with one PropertyMap of property values. It starts empty, so getData is
 * non-null until setData replaces it.
 */
package valdator.api.object.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TreeResponse")
public class TreeResponse extends BaseResponse {

  @ApiDocModelParam(desc = "A list of objects, containing a list of property values (name-value-pairs)", items = "Objects (Array of Properties)")
  private PropertyMap data= new PropertyMap();

  public void setData(PropertyMap data) {
    this.data = data;
  }
  public PropertyMap getData() {
    return data;
  }

}
