package valdator.ngos.dynawebservices.client.beans.filing;

import java.io.OutputStream;
import javax.servlet.http.HttpServletResponse;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSFilingService.downloadFile, made by the FilingServlet: the document, the format to
 * convert it to (optional) and the servlet response the content is written to.
 */
public class DownloadFileRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean object;
  private String targetFormat;
  private HttpServletResponse servletResponse;
  private OutputStream outStream;

  public ObjectLookupBean getObject()
  {
    return this.object;
  }

  public void setObject(ObjectLookupBean object)
  {
    this.object = object;
  }

  public String getTargetFormat()
  {
    return this.targetFormat;
  }

  public void setTargetFormat(String targetFormat)
  {
    this.targetFormat = targetFormat;
  }

  public HttpServletResponse getServletResponse()
  {
    return this.servletResponse;
  }

  public void setServletResponse(HttpServletResponse servletResponse)
  {
    this.servletResponse = servletResponse;
  }

  public OutputStream getOutStream()
  {
    return this.outStream;
  }

  public void setOutStream(OutputStream outStream)
  {
    this.outStream = outStream;
  }
}
