package valdator.home.api.common;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.session.ApiSession;

/**
 * A category of the home page (MAIN_MODULE_MANAGEMENT/home/control/Categories/...). The title is
 * a text key, translated into the session's language.
 */
public class Category {
  private final String name;
  private final String title;

  public Category(String name, String title) {
    this.name = name;
    this.title = title;
  }

  public PropertyMap toPropertyMap(ApiSession session) {
    PropertyMap result = new PropertyMap();
    result.put("name", this.name);
    result.put("title", this.title != null ? session.translate(this.title) : this.name);
    return result;
  }
}
