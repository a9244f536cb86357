/*
 * Response bean that adds a single property map to the shared base response, bound to XML under
 * the type name AppResponse.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AppResponse")
public class AppResponse extends BaseResponse {

  private PropertyMap app;

  public PropertyMap getApp() {
    return app;
  }

  public void setApp(PropertyMap app) {
    this.app = app;
  }
}
