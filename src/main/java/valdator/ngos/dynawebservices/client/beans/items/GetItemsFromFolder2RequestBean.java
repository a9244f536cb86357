/*
 * Extends the folder-items request with an array of class-name filters, stored and returned as
 * given and null until set.
 */
package valdator.ngos.dynawebservices.client.beans.items;

public class GetItemsFromFolder2RequestBean extends GetItemsFromFolderRequestBean
{
  private String[] classNameFilters = null;

  public String[] getClassNameFilters()
  {
    return this.classNameFilters;
  }

  public void setClassNameFilters(String[] classNameFilters)
  {
    this.classNameFilters = classNameFilters;
  }
}
