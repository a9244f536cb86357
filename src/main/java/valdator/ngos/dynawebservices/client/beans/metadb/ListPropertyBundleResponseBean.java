package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of MetaDbService.listPropertyBundle: the children of the bundle.
 */
public class ListPropertyBundleResponseBean extends DynaGenericResponseBean
{
  private MetaDbObjectLookupBean[] metaDbObjects;

  public MetaDbObjectLookupBean[] getMetaDbObjects()
  {
    return this.metaDbObjects;
  }

  public void setMetaDbObjects(MetaDbObjectLookupBean[] metaDbObjects)
  {
    this.metaDbObjects = metaDbObjects;
  }
}
