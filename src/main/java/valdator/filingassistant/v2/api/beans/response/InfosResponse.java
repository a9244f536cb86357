/*
 * Response bean, bound by JAXB as InfosResponse, wrapping a list of InfoResponse entries; the list
 * is stored as given and starts null.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="InfosResponse")
public class InfosResponse extends BaseResponse {
  private List<InfoResponse> infos;

  public List<InfoResponse> getInfos() {
    return infos;
  }

  public void setInfos(List<InfoResponse> infos) {
    this.infos = infos;
  }
}
