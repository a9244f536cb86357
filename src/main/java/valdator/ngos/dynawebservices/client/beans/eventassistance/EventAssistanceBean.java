package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.ngos.dynawebservices.client.beans.common.ItemBean;

/**
 * One item of the event assistance: the object's id, the event type, its class and the requested
 * attributes of its main object.
 */
public class EventAssistanceBean
{
  private long id;
  private String type;
  private String className;
  private ItemBean itemBean;

  public long getId()
  {
    return this.id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public String getType()
  {
    return this.type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getClassName()
  {
    return this.className;
  }

  public void setClassName(String className)
  {
    this.className = className;
  }

  public ItemBean getItemBean()
  {
    return this.itemBean;
  }

  public void setItemBean(ItemBean itemBean)
  {
    this.itemBean = itemBean;
  }
}
