package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to call service RawConverter. This converter does not convert the file, it returns the
 * input file as output file.
 */
public class RawConverter implements DocumentServiceInterface
{

    /**
     * Returns the input path itself as outputFile with no copy and no deletion, so whoever deletes
     * the output deletes the input.
     */
    public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, Map<String, String> serviceParameters, Map<String, String> callerParameters)
            throws Exception
    {
        File fOrigin = null;
        String sOrigin = callerParameters.get("inputFile");

        fOrigin = new File(sOrigin);

        Map<String, String> returnParameters = new HashMap<String, String>();
        returnParameters.put("outputFile", fOrigin.getAbsolutePath());

        return returnParameters;
    }
}
