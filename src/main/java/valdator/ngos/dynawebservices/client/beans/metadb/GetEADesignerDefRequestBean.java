package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.createEADesignerDef: the MetaDb path written out.
 */
public class GetEADesignerDefRequestBean extends DynaGenericRequestBean
{
  private String metaDBPath;

  public String getMetaDBPath()
  {
    return this.metaDBPath;
  }

  public void setMetaDBPath(String metaDBPath)
  {
    this.metaDBPath = metaDBPath;
  }
}
