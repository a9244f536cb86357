package valdator.documentservice.server.interfaces;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

/**
 * xMDA is typed Object, so this interface compiles without any UNO classes.
 */
public interface OOfficeConverterInterface
{

  /** Startet die Konvertierung eines OO File in ein anderes Format ---
      abhaengig von der Implementation
   */

  public void runConversion(DocumentServiceStatisticHolder systemStatistic, Object xMDA) throws Exception;
   // im Object ist das xMultiDesktop oder das xComponent-Object


}
