/*
 * Response bean, bound by JAXB as FilingResponse, carrying a single filing Property that stays
 * null until setFiling is called.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="FilingResponse")
public class FilingResponse extends BaseResponse {
  private Property filing;
  
  public void setFiling(Property filing) {
    this.filing = filing;
  }

  public Property getFiling() {
    return filing;
  }
}
