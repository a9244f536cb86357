package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.getPropertyValue: the MetaDb object (by key or id) and whether the cache is
 * passed by.
 */
public class GetPropertyValueRequestBean extends DynaGenericRequestBean
{
  private MetaDbObjectLookupBean metaDbObject;
  private boolean notCached;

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
}
