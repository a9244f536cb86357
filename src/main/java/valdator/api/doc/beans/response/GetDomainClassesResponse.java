/*
 * Carries the object documentation from DocImpl.getDocs: the metaDb title and one entry per group
 * that has at least one documented class.
 */
package valdator.api.doc.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetDomainClassesResponse")
public class GetDomainClassesResponse extends BaseResponse {
  public String title;
  public PropertyArray groups;
  public PropertyMap infos;

}
