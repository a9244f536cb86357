/*
 * Response bean, bound by JAXB as ClipboardResponse, carrying one clipboard Property that stays
 * null until setClipboard is called.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="ClipboardResponse")
public class ClipboardResponse extends BaseResponse {
  private Property clipboard;
  
  public Property getClipboard() {
    return clipboard;
  }

  public void setClipboard(Property clipboard) {
    this.clipboard = clipboard;
  }
}
