package valdator.ngos.dynawebservices.client.beans.common;

/**
 * One item of a list: the values of the requested attributes, in the order they were requested.
 */
public class ItemBean
{
  private String[] attributes;

  public String[] getAttributes()
  {
    return this.attributes;
  }

  public void setAttributes(String[] attributes)
  {
    this.attributes = attributes;
  }
}
