/*
 * Response bean describing one object: whether it is a folder, flags for insert, remove and
 * delete, list and filing strings, and lists of structure and action names. JAXB reads these
 * through the accessor pairs, so the exposed names follow JavaBeans rules rather than the field
 * names.
 */
package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="InfoResponse")
public class InfoResponse extends BaseResponse {
  private boolean isFolder;
  private boolean mayInsert;
  private boolean mayRemove;
  private boolean mayDelete;
  private String  list;
  private String  filing;
  
  /**
   * Both lists default to null, not empty, and are stored exactly as given.
   */
  private List<String> structures;

  private List<String> actions;

  /**
   * Getter isFolder() with setter setFolder() makes the bean property folder, not isFolder;
   * renaming either half breaks the pair.
   */
  public boolean isFolder() {
    return isFolder;
  }

  public void setFolder(boolean isFolder) {
    this.isFolder = isFolder;
  }

  public boolean isMayInsert() {
    return mayInsert;
  }

  public void setMayInsert(boolean mayInsert) {
    this.mayInsert = mayInsert;
  }

  public boolean isMayRemove() {
    return mayRemove;
  }

  public void setMayRemove(boolean mayRemove) {
    this.mayRemove = mayRemove;
  }
  
  public boolean isMayDelete() {
    return mayDelete;
  }

  public void setMayDelete(boolean mayDelete) {
    this.mayDelete = mayDelete;
  }

  public String getList() {
    return list;
  }

  public void setList(String list) {
    this.list = list;
  }

  public String getFiling() {
    return filing;
  }

  public void setFiling(String filing) {
    this.filing = filing;
  }

  public List<String> getStructures() {
    return structures;
  }

  public void setStructures(List<String> structures) {
    this.structures = structures;
  }

  public List<String> getActions() {
    return actions;
  }

  public void setActions(List<String> actions) {
    this.actions = actions;
  }
}
