/*
 * Declares the single call a content-extracting document service implements, with string maps for
 * both the parameters and the result.
 */
package valdator.documentservice.server.interfaces;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

import java.util.Map;

/** Interface fuer Dokumenten Dienste, die Inhalte aus Dokumenten
 * extrahieren sollen. */

public interface DocumentServiceInterface
{
  /**
   * One implementation reads the caller key inputFile and returns its result path under
   * outputFile.
   */
  public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic,
                               MetaDb metaDb,
                               Map<String, String> serviceParameters,
                               Map<String, String> callerParameters) throws Exception;

}
