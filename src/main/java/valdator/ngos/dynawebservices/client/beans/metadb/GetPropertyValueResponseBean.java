package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of MetaDbService.getPropertyValue: the value and data type of the entry and the entry found.
 */
public class GetPropertyValueResponseBean extends DynaGenericResponseBean
{
  private String[] entryValue;
  private long entryDataType;
  private MetaDbObjectLookupBean metaDbObject;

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

  public MetaDbObjectLookupBean getMetaDbObject()
  {
    return this.metaDbObject;
  }

  public void setMetaDbObject(MetaDbObjectLookupBean metaDbObject)
  {
    this.metaDbObject = metaDbObject;
  }
}
