package valdator.ngos.dynawebservices.client.beans.object;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of the attribute calls of ObjectService: name, data type, length, scale and class of each
 * attribute (same index), and the classes walked.
 */
public class ObjectResponseBean extends DynaGenericResponseBean
{
  private String[] attributeNames;
  private String[] attributeDatatypes;
  private String[] attributeDatalengths;
  private String[] attributeDatascales;
  private String[] attributeClassnames;
  private String[] allClasses;

  public String[] getAttributeNames()
  {
    return this.attributeNames;
  }

  public void setAttributeNames(String[] attributeNames)
  {
    this.attributeNames = attributeNames;
  }

  public String[] getAttributeDatatypes()
  {
    return this.attributeDatatypes;
  }

  public void setAttributeDatatypes(String[] attributeDatatypes)
  {
    this.attributeDatatypes = attributeDatatypes;
  }

  public String[] getAttributeDatalengths()
  {
    return this.attributeDatalengths;
  }

  public void setAttributeDatalengths(String[] attributeDatalengths)
  {
    this.attributeDatalengths = attributeDatalengths;
  }

  public String[] getAttributeDatascales()
  {
    return this.attributeDatascales;
  }

  public void setAttributeDatascales(String[] attributeDatascales)
  {
    this.attributeDatascales = attributeDatascales;
  }

  public String[] getAttributeClassnames()
  {
    return this.attributeClassnames;
  }

  public void setAttributeClassnames(String[] attributeClassnames)
  {
    this.attributeClassnames = attributeClassnames;
  }

  public String[] getAllClasses()
  {
    return this.allClasses;
  }

  public void setAllClasses(String[] allClasses)
  {
    this.allClasses = allClasses;
  }
}
