/*
 * Response bean, bound by JAXB as StructureResponse, carrying a single structure Property that
 * stays null until setStructure is called.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="StructureResponse")
public class StructureResponse extends BaseResponse {
  private Property structure;
  
  public void setStructure(Property structure) {
    this.structure = structure;
  }

  public Property getStructure() {
    return structure;
  }
}
