package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.createGroup: name, description and folder of the new group.
 */
public class CreateGroupRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean destinationFolder;
  private String name;
  private String description;

  public ObjectLookupBean getDestinationFolder()
  {
    return this.destinationFolder;
  }

  public void setDestinationFolder(ObjectLookupBean destinationFolder)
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
