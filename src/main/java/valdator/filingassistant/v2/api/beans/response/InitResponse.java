/*
 * Response bean, bound by JAXB as InitResponse, carrying one data PropertyMap that stays null
 * until setData is called.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="InitResponse")
public class InitResponse extends BaseResponse {
  private PropertyMap data;

  public PropertyMap getData() {
    return data;
  }

  public void setData(PropertyMap data) {
    this.data = data;
  }
}
