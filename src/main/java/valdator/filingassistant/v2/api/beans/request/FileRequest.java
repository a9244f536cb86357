/*
 * Request bean that JAXB binds under the type name FileRequest, carrying a folder and a source
 * string, an array of ids and a map of data on top of what BaseRequest holds. Each field is a
 * plain accessor pair with no checks, so any of them may be null.
 */
package valdator.filingassistant.v2.api.beans.request;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="FileRequest")
public class FileRequest extends BaseRequest {
  private String       folder;
  private String       source;
  private PropertyArray ids;
  private PropertyMap   data;

  public String getFolder() {
    return folder;
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public void setIds(PropertyArray ids) {
    this.ids = ids;
  }

  public PropertyArray getIds() {
    return ids;
  }

  public void setData(PropertyMap data) {
    this.data = data;
  }

  public PropertyMap getData() {
    return data;
  }
}
