/*
 * Request bean carrying a link identifier, an until value and a password as plain strings. The
 * XmlType annotation fixes its XML schema type name, and no field is parsed or validated here.
 */
package valdator.home.api.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PutLinkRequest")
public class PutLinkRequest extends BaseRequest {

  private String linkId;
  private String until;
  private String password;

  public String getLinkId() {
    return linkId;
  }

  public void setLinkId(String linkId) {
    this.linkId = linkId;
  }

  public String getUntil() {
    return until;
  }

  public void setUntil(String until) {
    this.until = until;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
