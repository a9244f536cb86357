package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.createPropertyEntry: name, description, folder, value and data type (1 string,
 * 64 string array, 4096 content, 8192 encrypted) of the new entry.
 */
public class CreatePropertyEntryRequestBean extends DynaGenericRequestBean
{
  private MetaDbObjectLookupBean destinationFolder;
  private String name;
  private String description;
  private String[] entryValue;
  private long entryDataType;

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
