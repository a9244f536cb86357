/*
 * Extends BaseResponse with a PropertyArray of returned values. Unlike the PropertyMap-based
 * responses, the field has no initializer and stays null until setData is called.
 */
package valdator.api.object.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="WriteResponse")
public class WriteResponse extends BaseResponse {

  @ApiDocModelParam(desc = "A list of objects, containing a list of property values (name-value-pairs)", items = "Objects (Array of Properties)")
  private PropertyArray data;

  public void setData (PropertyArray data){
    this.data = data;
  }

  public PropertyArray getData() {
    return data;
  }



}
