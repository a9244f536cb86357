package valdator.clientexecute.client.beans;

/**
 * One quick search: its name, its text and its search option.
 */
public class QuickSearchItemBean {

  private String name = null;
  private String translation = null;
  private String searchOption = null;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTranslation() {
    return translation;
  }

  public void setTranslation(String translation) {
    this.translation = translation;
  }

  public String getSearchOption() {
    return searchOption;
  }

  public void setSearchOption(String searchOption) {
    this.searchOption = searchOption;
  }
}
