package valdator.ngos.dynawebservices.client.beans.object;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of the attribute calls of ObjectService: the class name.
 */
public class ObjectRequestBean extends DynaGenericRequestBean
{
  private String classname;

  public String getClassname()
  {
    return this.classname;
  }

  public void setClassname(String classname)
  {
    this.classname = classname;
  }
}
