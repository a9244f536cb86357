/*
 * Response bean, bound by JAXB as ConfigResponse, carrying a base folder, its description and a
 * configuration map beside what BaseResponse holds.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="ConfigResponse")
public class ConfigResponse extends BaseResponse {
  /**
   * Both strings start empty instead of null, so a response sent without them still carries both
   * values; config has no default and stays null until set.
   */
  private String    baseFolder            = "";
  private String    baseFolderDescription = "";
  private PropertyMap config;
    
  public void setBaseFolder(String baseFolder) {
    this.baseFolder = baseFolder;
  }

  public String getBaseFolder() {
    return baseFolder;
  }

  public void setBaseFolderDescription(String baseFolderDescription) {
    this.baseFolderDescription = baseFolderDescription;
  }

  public String getBaseFolderDescription() {
    return baseFolderDescription;
  }
  
  public PropertyMap getConfig() {
    return config;
  }

  public void setConfig(PropertyMap config) {
    this.config = config;
  }
}
