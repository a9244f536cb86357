package valdator.ngos.dynawebservices.client.beans.parsexml;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of NgOSParseXmlService.parse: the object list (XML) to create objects from.
 */
public class ParseXMLRequestBean extends DynaGenericRequestBean
{
  private String innerXML;

  public String getInnerXML()
  {
    return this.innerXML;
  }

  public void setInnerXML(String innerXML)
  {
    this.innerXML = innerXML;
  }
}
