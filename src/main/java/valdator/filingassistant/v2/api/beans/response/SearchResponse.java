/*
 * Response bean, bound by JAXB as SearchResponse, carrying a single search Property that stays
 * null until setSearch is called.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="SearchResponse")
public class SearchResponse extends BaseResponse {
  private Property search;

  public void setSearch(Property search) {
    this.search = search;
  }

  public Property getSearch() {
    return search;
  }
}
