package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.createPropertyGroup: name, description and folder of the new group.
 */
public class CreatePropertyGroupRequestBean extends DynaGenericRequestBean
{
  private MetaDbObjectLookupBean destinationFolder;
  private String name;
  private String description;

  public MetaDbObjectLookupBean getDestinationFolder()
  {
    return this.destinationFolder;
  }

  public void setDestinationFolder(MetaDbObjectLookupBean destinationFolder)
  {
    this.destinationFolder = destinationFolder;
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
