/*
 * Response bean that adds one property array of views to the base response, bound to XML under the
 * type name DetailsResponse.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DetailsResponse")
public class DetailsResponse extends BaseResponse {

  private PropertyArray views;

  public PropertyArray getViews() {
    return views;
  }

  public void setViews(PropertyArray views) {
    this.views = views;
  }
}
