package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of MetaDbService.createPropertyGroup: the group created.
 */
public class CreatePropertyGroupResponseBean extends DynaGenericResponseBean
{
  private MetaDbObjectLookupBean metaDbObject;

  public MetaDbObjectLookupBean getMetaDbObject()
  {
    return this.metaDbObject;
  }

  public void setMetaDbObject(MetaDbObjectLookupBean metaDbObject)
  {
    this.metaDbObject = metaDbObject;
  }
}
