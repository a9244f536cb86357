package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.listPropertyBundle: the bundle (by key), whether the cache is passed by and
 * which children are listed (0 all, 1 bundles, 2 entries).
 */
public class ListPropertyBundleRequestBean extends DynaGenericRequestBean
{
  private MetaDbObjectLookupBean metaDbObject;
  private boolean notCached;
  private int filterForType;

  public MetaDbObjectLookupBean getMetaDbObject()
  {
    return this.metaDbObject;
  }

  public void setMetaDbObject(MetaDbObjectLookupBean metaDbObject)
  {
    this.metaDbObject = metaDbObject;
  }

  public boolean getNotCached()
  {
    return this.notCached;
  }

  public void setNotCached(boolean notCached)
  {
    this.notCached = notCached;
  }

  public int getFilterForType()
  {
    return this.filterForType;
  }

  public void setFilterForType(int filterForType)
  {
    this.filterForType = filterForType;
  }
}
