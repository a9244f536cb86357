/*
 * Response bean that adds one property array of apps to the base response, bound to XML under the
 * type name AppsResponse.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AppsResponse")
public class AppsResponse extends BaseResponse {

  private PropertyArray apps;

  public PropertyArray getApps() {
    return apps;
  }

  public void setApps(PropertyArray apps) {
    this.apps = apps;
  }

}
