/*
 * Response bean, bound by JAXB as ListsResponse, carrying a single lists Property that stays null
 * until setLists is called.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="ListsResponse")
public class ListsResponse extends BaseResponse {
  private Property lists;

  public void setLists(Property lists) {
    this.lists = lists;
  }

  public Property getLists() {
    return lists;
  }
}
