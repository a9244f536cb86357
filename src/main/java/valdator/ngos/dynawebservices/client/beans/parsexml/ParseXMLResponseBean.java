package valdator.ngos.dynawebservices.client.beans.parsexml;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSParseXmlService.parse: the values the XMLReturn elements asked for.
 */
public class ParseXMLResponseBean extends DynaGenericResponseBean
{
  private String[] returnValues;

  public String[] getReturnValues()
  {
    return this.returnValues;
  }

  public void setReturnValues(String[] returnValues)
  {
    this.returnValues = returnValues;
  }
}
