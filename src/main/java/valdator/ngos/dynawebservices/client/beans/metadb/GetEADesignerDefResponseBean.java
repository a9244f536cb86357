package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of MetaDbService.createEADesignerDef: the definition text of the path.
 */
public class GetEADesignerDefResponseBean extends DynaGenericResponseBean
{
  private String defString;

  public String getDefString()
  {
    return this.defString;
  }

  public void setDefString(String defString)
  {
    this.defString = defString;
  }
}
