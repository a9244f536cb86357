/*
 * Generates a form document from the input file with the configured office output filter. It uses
 * the parameter maps, office utilities and return map inherited from BaseOfficeConverter, and
 * deletes the input unless doNotDeleteInputFile is set.
 */
package valdator.documentservice.server.impl;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

import java.io.File;

public class OOfficeFormDocumentConverter extends BaseOfficeConverter {
    public OOfficeFormDocumentConverter() {
    }

    @Override
    public void runConversion(
            DocumentServiceStatisticHolder statHolder, Object objectInitial) throws Exception {

        File inputFile = null;
        try {
            inputFile = new File(callerParameters.get("inputFile"));

            File outputFile = new File(callerParameters.get("inputFile") + "." + serviceParameters.get("OutputFileExtension"));
            String filterName = serviceParameters.get("OfficeOutputFilterName");

            int i = 0;
            boolean successfull = false;

            // retry up to five times until the output file exists
            while (i < 5 && !successfull) {
                // Only a missing output file triggers another attempt; an exception from
                // generateFormDocument leaves the loop and the method at once.
                officeUtils.generateFormDocument(systemStatistic,
                    inputFile, outputFile, callerParameters, filterName, objectInitial, null);
                if (!outputFile.exists()){
                    i++;
                } else {
                    successfull = true;
                }
            }

            // After five misses "failed" is set; a successful run adds nothing to the return map
            // here.
            if (!outputFile.exists()) {
               returnParameters.put("failed", "true");
            }

        } finally {
            try {
                if (!callerParameters.containsKey("doNotDeleteInputFile") && inputFile != null) {
                    inputFile.delete();
                }
            } catch (Exception e) {}
        } // finally

    }


}
