/*
 * Response bean, bound by JAXB as FormsResponse, carrying a single forms Property that stays null
 * until setForms is called.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="FormsResponse")
public class FormsResponse extends BaseResponse {
  private Property forms;

  public void setForms(Property forms) {
    this.forms = forms;
  }

  public Property getForms() {
    return forms;
  }
}
