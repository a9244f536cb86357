package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSFilingService.downloadFile: only its error (the content went to the servlet response).
 */
public class DownloadFileResponseBean extends DynaGenericResponseBean
{
}
