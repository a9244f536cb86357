/*
 * Declares the call for a document service that works on a stored object. It takes a statistics
 * holder, a session controller, the object's client bean and parameters valid for this call only,
 * and hands back a File as its result.
 */
package valdator.documentservice.server.interfaces;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.util.Map;

public interface ObjectServiceInterface
{

  /** Startet den Dokumentendienst
      - die Parameter im serviceParameter gelten nur fuer diesen Aufruf
   */

  public File callObjectService(DocumentServiceStatisticHolder systemStatistic,
                               SessionController _controller,
                               GlobalObjectClientBean globalObjectBean,
                               Map<String, String> serviceParameters) throws Exception;


}
