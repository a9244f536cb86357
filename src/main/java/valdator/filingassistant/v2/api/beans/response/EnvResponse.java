/*
 * Response bean, bound by JAXB as EnvResponse, carrying one env PropertyMap that stays null until
 * setEnv is called.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="EnvResponse")
public class EnvResponse extends BaseResponse {
  private PropertyMap env;

  public PropertyMap getEnv() {
    return env;
  }

  public void setEnv(PropertyMap env) {
    this.env = env;
  }
}
