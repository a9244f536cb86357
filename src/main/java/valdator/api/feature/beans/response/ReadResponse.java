/*
 * Response bean that adds a user name and a data PropertyArray to BaseResponse's fields; each
 * array entry is an object of name-value properties, the same shape getModuleFeatures returns.
 * Both fields start null and change only through their setters.
 */
package valdator.api.feature.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType( name = "ReadResponse" )
public class ReadResponse extends BaseResponse {

  @ApiDocModelParam( desc = "user name" )
  private String user;

  @ApiDocModelParam(
      desc = "A list of objects, containing a list of property values (name-value-pairs)",
      items = "Objects (Array of Properties)"
  )
  private PropertyArray data;

  public String getUser() {
    return user;
  }

  public void setUser( String user ) {
    this.user = user;
  }

  public PropertyArray getData() {
    return data;
  }

  public void setData( PropertyArray data ) {
    this.data = data;
  }
}
