package valdator.home.api.common;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.session.ApiSession;

/**
 * An app of the home page (MAIN_MODULE_MANAGEMENT/home/control/Apps/...): its category, the URL it
 * opens, title (a text key), icon, whether it opens outside, and the parameter access identifier a
 * user needs for it.
 */
public class App {
  private final String category;
  private final String name;
  private final String url;
  private final String title;
  private final String icon;
  private final boolean external;
  private final String pai;

  public App(String category, String name, String url, String title, String icon, boolean external, String pai) {
    this.category = category;
    this.name = name;
    this.url = url;
    this.title = title;
    this.icon = icon;
    this.external = external;
    this.pai = pai;
  }

  public String getPai() {
    return this.pai;
  }

  /**
   * An app without URL cannot be opened and gives null.
   */
  public PropertyMap toPropertyMap(ApiSession session) {
    if (this.url == null) {
      return null;
    }
    PropertyMap result = new PropertyMap();
    result.put("category", this.category);
    result.put("name", this.name);
    result.put("url", this.url);
    result.put("title", this.title != null ? session.translate(this.title) : this.name);
    result.put("icon", this.icon);
    result.put("external", this.external);
    return result;
  }
}
