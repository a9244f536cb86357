package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.updatePropertyEntry: the entry and its new name, description, value and data type.
 */
public class UpdatePropertyEntryRequestBean extends DynaGenericRequestBean
{
  private MetaDbObjectLookupBean metaDbEntryObject;
  private String name;
  private String description;
  private String[] entryValue;
  private long entryDataType;

  public MetaDbObjectLookupBean getMetaDbEntryObject()
  {
    return this.metaDbEntryObject;
  }

  public void setMetaDbEntryObject(MetaDbObjectLookupBean metaDbEntryObject)
  {
    this.metaDbEntryObject = metaDbEntryObject;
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

  public String[] getEntryValue()
  {
    return this.entryValue;
  }

  public void setEntryValue(String[] entryValue)
  {
    this.entryValue = entryValue;
  }

  public long getEntryDataType()
  {
    return this.entryDataType;
  }

  public void setEntryDataType(long entryDataType)
  {
    this.entryDataType = entryDataType;
  }
}
