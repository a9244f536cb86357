package valdator.ngos.dynawebservices.client.beans.items;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSItemsService.getItemsFromFolder: the folder, the classes listed (none: all) and the
 * sorting (attribute, order "ascending", "descending" or either with "_ignorecase", and class).
 */
public class GetItemsFromFolderRequestBean extends BaseItemsRequestBean
{
  private ObjectLookupBean folder;
  private String[] classNames;
  private String sortAttribute;
  private String sortOrder;
  private String sortClassname;

  public ObjectLookupBean getFolder()
  {
    return this.folder;
  }

  public void setFolder(ObjectLookupBean folder)
  {
    this.folder = folder;
  }

  public String[] getClassNames()
  {
    return this.classNames;
  }

  public void setClassNames(String[] classNames)
  {
    this.classNames = classNames;
  }

  public String getSortAttribute()
  {
    return this.sortAttribute;
  }

  public void setSortAttribute(String sortAttribute)
  {
    this.sortAttribute = sortAttribute;
  }

  public String getSortOrder()
  {
    return this.sortOrder;
  }

  public void setSortOrder(String sortOrder)
  {
    this.sortOrder = sortOrder;
  }

  public String getSortClassname()
  {
    return this.sortClassname;
  }

  public void setSortClassname(String sortClassname)
  {
    this.sortClassname = sortClassname;
  }
}
