/*
 * Carries the category listing built by DocImpl.getDocCategories: the core version, one path and
 * description map per subcategory, and an info map; swaggerVersion defaults to 1.2.
 */
package valdator.api.doc.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetDocCategoriesResponse")
public class GetDocCategoriesResponse extends BaseResponse {
  public String apiVersion;
  public String swaggerVersion = "1.2";
  public PropertyArray apis;
  public PropertyMap info;

}
