/*
 * Carries the input of a write call: target object ids, the name of the handler to process them,
 * property values to set, and the properties to return. Each field is a plain getter and setter
 * pair that JAXB binds under the XmlType name. handler starts as "object", data as an empty
 * PropertyMap and properties as an empty list, so these three are non-null until a setter replaces
 * them.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WriteRequest")
public class WriteRequest extends BaseRequest {

  /**
   * Has no initializer, so it stays null until setId is called.
   */
  private String[] id;
  private String handler = "object";
  @ApiDocParam(desc = "list of data to set, to get a list of data " +
      " <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", modelName = "UpdateData")
  private PropertyMap data = new PropertyMap();
  @ApiDocParam(desc = "list of properties to request, to get a list of properties " +
      "<a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a><br />" +
      ".For an additional property an additional properties as key and a selected response property" +
      " as a value can be added. In swagger only one property value can be set.", required = false)
  private List<String> properties = new ArrayList<>();

  public void setId(String[] id) {
    this.id = id;
  }

  public String[] getId() {
    return id;
  }

  public void setHandler(String handler) {
    this.handler = handler;
  }

  public String getHandler() {
    return handler;
  }

  public void setData(PropertyMap data) {
    this.data = data;
  }

  public PropertyMap getData() {
    return data;
  }

  public void setProperties(List<String> properties) {
    this.properties = properties;
  }

  public List<String> getProperties() {
    return properties;
  }
}
