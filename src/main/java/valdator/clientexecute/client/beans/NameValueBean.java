package valdator.clientexecute.client.beans;

/**
 * A name shown in a list (e.g. the drive letter in the login dialog's drive list) and the value it
 * stands for.
 */
public class NameValueBean {

  private String name = null;
  private Object value = null;

  public NameValueBean(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  /**
   * The name, as the list shows it.
   */
  public String toString() {
    return name;
  }
}
