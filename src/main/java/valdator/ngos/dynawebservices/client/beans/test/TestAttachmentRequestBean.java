package valdator.ngos.dynawebservices.client.beans.test;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of the test provider TestAttachment: the path of a temp file on the server.
 */
public class TestAttachmentRequestBean extends DynaGenericRequestBean
{
  private String file;

  public String getFile()
  {
    return this.file;
  }

  public void setFile(String file)
  {
    this.file = file;
  }
}
