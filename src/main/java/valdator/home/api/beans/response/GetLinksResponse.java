/*
 * Response bean that adds one property array of links to the base response, bound to XML under the
 * type name GetLinksResponse.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetLinksResponse")
public class GetLinksResponse extends BaseResponse {

  private PropertyArray links;

  public PropertyArray getLinks() {
    return links;
  }

  public void setLinks(PropertyArray links) {
    this.links = links;
  }
}
