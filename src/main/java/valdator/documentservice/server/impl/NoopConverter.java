/*
 * Provides a document service that does no work: it ignores the statistics holder, the meta
 * database and both parameter maps.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Dieser Konverter tut nichts und liefert leere Rueckgabeparameter.
 */
public class NoopConverter implements DocumentServiceInterface {


    @Override
    public Map<String, String> callDocumentService(
            final DocumentServiceStatisticHolder systemStatistic, final MetaDb metaDb,
            final Map<String, String> serviceParameters, final Map<String, String> callerParameters)
            throws Exception {

        // A fresh modifiable map is created on each call, so callers may add entries without
        // affecting other calls.
        final Map<String, String> returnParameters = new HashMap<String, String>();
        return returnParameters;
    }
}
