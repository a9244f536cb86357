/*
 * Response bean that adds one config property map to the base response, bound to XML under the
 * type name LinkConfigResponse.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LinkConfigResponse")
public class LinkConfigResponse extends BaseResponse {

  private PropertyMap config;

  public PropertyMap getConfig() {
    return config;
  }

  public void setConfig(PropertyMap config) {
    this.config = config;
  }
}
