/*
 * Lists the printers known to the office utilities for a given meta database and returns them as
 * one "printerNames" entry. callDocumentService stores the utilities and a new return map in
 * fields, then hands itself to startConversion. runConversion reads both fields, so it only works
 * after that setup, and it writes into the map that callDocumentService returns.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.OOfficeUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;
import valdator.documentservice.server.interfaces.OOfficeConverterInterface;

import java.util.HashMap;
import java.util.Map;

public class OOfficeGetAllPrinters implements DocumentServiceInterface, OOfficeConverterInterface {

    /**
     * Both fields are replaced on each callDocumentService call, so one instance serves one call
     * at a time.
     */
    private OOfficeUtils officeUtils = null;
    private Map<String, String> returnParameters = null;


    @Override
    public Map<String, String> callDocumentService(
            final DocumentServiceStatisticHolder systemStatistic, final MetaDb metaDb,
            final Map<String, String> serviceParameters, final Map<String, String> callerParameters)
            throws Exception {

        try {

            officeUtils = OOfficeUtils.getOOfficeUtilsInstance(metaDb);
            returnParameters = new HashMap<String, String>();

            officeUtils.startConversion(systemStatistic, this, returnParameters);

            return returnParameters;

        } catch (Exception e) {
            throw e;
        }
    }



    @Override
    public void runConversion(
            final DocumentServiceStatisticHolder systemStatistic, final Object objectInitial) throws Exception {

        try {

            final String[] printerNames = officeUtils.getAllPrinters(systemStatistic, objectInitial);
            // Names are joined with "||" and no trailing separator, so {"A","B"} gives "A||B". A
            // null array leaves the key unset, and an empty one sets it to "".
            if (printerNames != null) {
                String printerNamesStr = "";
                String seperator = "";
                final int len = printerNames.length;
                for (int i = 0; i < len; i++) {
                    printerNamesStr += seperator + printerNames[i];
                    seperator = "||";
                }
                returnParameters.put("printerNames", printerNamesStr);
            }
        } catch (Exception e) {
            throw e;
        }
    }

}
