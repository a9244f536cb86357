/*
 * Carries one subcategory's API declarations as built by ApiDocReader. DocImpl then sets basePath
 * from the request's Host header, while resourcePath defaults to empty and swaggerVersion to 1.2.
 */
package valdator.api.doc.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetDocSubCategoryResponse")
public class GetDocSubCategoryResponse extends BaseResponse {
  public String apiVersion;
  public String swaggerVersion = "1.2";
  public String basePath;
  public String resourcePath = "";
  public PropertyArray produces;
  public PropertyArray apis;
  public PropertyMap models;

}
