package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.updatePropertyBundle: the bundle and its new name and description.
 */
public class UpdatePropertyBundleRequestBean extends DynaGenericRequestBean
{
  private MetaDbObjectLookupBean metaDbBundleObject;
  private String name;
  private String description;

  public MetaDbObjectLookupBean getMetaDbBundleObject()
  {
    return this.metaDbBundleObject;
  }

  public void setMetaDbBundleObject(MetaDbObjectLookupBean metaDbBundleObject)
  {
    this.metaDbBundleObject = metaDbBundleObject;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
}
