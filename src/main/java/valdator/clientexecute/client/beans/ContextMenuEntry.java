package valdator.clientexecute.client.beans;

/**
 * One entry of a context menu of the client: text, place in the menu (structure), parameter identifier or
 * command, icon and size, whether it is a separator and whether it is enabled.
 */
public class ContextMenuEntry {

  private String text = null;
  private String menuStructure = null;
  private boolean seperator = false;
  private String identifiert = null;
  private String command = null;
  private boolean enabled = false;
  private String icon = null;
  private int width = 0;
  private int height = 0;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getMenuStructure() {
    return menuStructure;
  }

  public void setMenuStructure(String menuStructure) {
    this.menuStructure = menuStructure;
  }

  public boolean isSeperator() {
    return seperator;
  }

  public void setSeperator(boolean seperator) {
    this.seperator = seperator;
  }

  public String getIdentifiert() {
    return identifiert;
  }

  public void setIdentifiert(String identifiert) {
    this.identifiert = identifiert;
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }
}
