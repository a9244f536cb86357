package valdator.ngos.dynawebservices.client.beans.object;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of ObjectService.getAllClassObjects: the names of all class objects.
 */
public class ClassObjectResponseBean extends DynaGenericResponseBean
{
  private String[] allClassObjectNames;

  public String[] getAllClassObjectNames()
  {
    return this.allClassObjectNames;
  }

  public void setAllClassObjectNames(String[] allClassObjectNames)
  {
    this.allClassObjectNames = allClassObjectNames;
  }
}
