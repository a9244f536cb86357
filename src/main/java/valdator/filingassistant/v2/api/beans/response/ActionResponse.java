/*
 * Response bean, bound by JAXB as ActionResponse, whose result array starts empty rather than
 * null, so callers can fill getResult() in place.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="ActionResponse")
public class ActionResponse extends BaseResponse {
  private PropertyArray result = new PropertyArray();

  public PropertyArray getResult() {
    return result;
  }

  public void setResult(PropertyArray result) {
    this.result = result;
  }
}
