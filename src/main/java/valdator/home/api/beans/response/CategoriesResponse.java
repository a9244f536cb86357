/*
 * Response bean that adds one property array of categories to the base response, bound to XML
 * under the type name CategoriesResponse.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CategoriesResponse")
public class CategoriesResponse extends BaseResponse {

  private PropertyArray categories;

  public PropertyArray getCategories() {
    return categories;
  }

  public void setCategories(PropertyArray categories) {
    this.categories = categories;
  }

}
