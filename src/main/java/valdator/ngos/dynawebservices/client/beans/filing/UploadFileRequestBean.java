package valdator.ngos.dynawebservices.client.beans.filing;

import java.io.InputStream;
import java.util.Date;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.uploadFile, made by the FilingServlet: the content stream, and either the
 * object it becomes the new version of or the folder and name of a new file.
 */
public class UploadFileRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean destinationFolder;
  private ObjectLookupBean object;
  private String name;
  private InputStream inStream;
  private boolean doNotMakeHistory;
  private Date lastModifyDate;
  private String lastModifier;

  public ObjectLookupBean getDestinationFolder()
  {
    return this.destinationFolder;
  }

  public void setDestinationFolder(ObjectLookupBean destinationFolder)
  {
    this.destinationFolder = destinationFolder;
  }

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public InputStream getInStream()
  {
    return this.inStream;
  }

  public void setInStream(InputStream inStream)
  {
    this.inStream = inStream;
  }

  public boolean isDoNotMakeHistory()
  {
    return this.doNotMakeHistory;
  }

  public void setDoNotMakeHistory(boolean doNotMakeHistory)
  {
    this.doNotMakeHistory = doNotMakeHistory;
  }

  public Date getLastModifyDate()
  {
    return this.lastModifyDate;
  }

  public void setLastModifyDate(Date lastModifyDate)
  {
    this.lastModifyDate = lastModifyDate;
  }

  public String getLastModifier()
  {
    return this.lastModifier;
  }

  public void setLastModifier(String lastModifier)
  {
    this.lastModifier = lastModifier;
  }
}
