package valdator.ngos.dynawebservices.client.beans.items;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSItemsService.getItemsCountFromFolder: the folder and the classes counted (none: all).
 */
public class GetItemsCountFromFolderRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean folder;
  private String[] classNames;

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
}
