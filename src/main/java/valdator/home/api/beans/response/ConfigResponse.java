/*
 * Response bean holding four independent property maps, for libraries, modules, styles and
 * scripts, on top of the base response. Each map is set and read only through its own accessor
 * pair, and nothing fills defaults, so a map that is never set stays null.
 */
package valdator.home.api.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConfigResponse")
public class ConfigResponse extends BaseResponse {

  private PropertyMap libraries;
  private PropertyMap modules;
  private PropertyMap styles;
  private PropertyMap scripts;

  public PropertyMap getLibraries() {
    return libraries;
  }

  public void setLibraries(PropertyMap libraries) {
    this.libraries = libraries;
  }

  public PropertyMap getModules() {
    return modules;
  }

  public void setModules(PropertyMap modules) {
    this.modules = modules;
  }

  public PropertyMap getStyles() {
    return styles;
  }

  public void setStyles(PropertyMap styles) {
    this.styles = styles;
  }

  public void setScripts(PropertyMap scripts) {
    this.scripts = scripts;
  }

  public PropertyMap getScripts() {
    return scripts;
  }
}
