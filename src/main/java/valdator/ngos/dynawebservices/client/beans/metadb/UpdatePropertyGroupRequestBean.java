package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.updatePropertyGroup: the group and its new name and description.
 */
public class UpdatePropertyGroupRequestBean extends DynaGenericRequestBean
{
  private MetaDbObjectLookupBean metaDbGroupObject;
  private String name;
  private String description;

  public MetaDbObjectLookupBean getMetaDbGroupObject()
  {
    return this.metaDbGroupObject;
  }

  public void setMetaDbGroupObject(MetaDbObjectLookupBean metaDbGroupObject)
  {
    this.metaDbGroupObject = metaDbGroupObject;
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
