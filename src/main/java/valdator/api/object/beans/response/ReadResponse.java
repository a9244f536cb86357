/*
 * Extends BaseResponse with a list of result rows, each a PropertyMap, a total count and a meta
 * PropertyMap of extra server information. Rows are appended one at a time with addItem or
 * replaced wholesale with setData. total is set on its own and is never derived from the list
 * size.
 */
package valdator.api.object.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ReadResponse")
public class ReadResponse extends BaseResponse {

  @ApiDocModelParam(desc = "total number of items available")
  private long total;

  @ApiDocModelParam(desc = "A list of objects, containing a list of property values (name-value-pairs)", items = "Objects (Array of Properties)")
  private List<PropertyMap> data = new ArrayList<>();

  @ApiDocModelParam(desc = "A list of additional server information", items = "list of name-value pairs")
  private PropertyMap meta = new PropertyMap();

  public ReadResponse() {
    super();
  }

  /**
   * Appends to whatever list is current; after setData it appends to the caller's list, and after
   * setData(null) it throws NullPointerException.
   */
  public void addItem(PropertyMap item) {
    this.data.add(item);
  }

  public void setTotal(long total) {
    this.total = total;
  }

  public long getTotal() {
    return total;
  }

  public void setData(List<PropertyMap> data) {
    this.data  = data;
  }

  public List<PropertyMap> getData() {
    return data;
  }

  public PropertyMap getMeta() {
    return meta;
  }

  public void setMeta(PropertyMap meta) {
    this.meta = meta;
  }
}
