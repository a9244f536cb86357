/*
 * Converts the input file using the configured input filter name and options and the configured
 * output filter. The result goes next to the input, named as the input path plus "." plus
 * OutputFileExtension. It sets "failed" when no output file appears and deletes the input unless
 * doNotDeleteInputFile is present.
 */
package valdator.documentservice.server.impl;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

import java.io.File;

public class OOfficePDFConverter extends BaseOfficeConverter {

    public OOfficePDFConverter() {
    }

    @Override
    public void runConversion(
            DocumentServiceStatisticHolder statHolder, Object objectInitial) throws Exception {


        File inputFile = null;
        try {
            inputFile = new File(callerParameters.get("inputFile"));
            File outputFile = new File(callerParameters.get("inputFile") + "."
                    + serviceParameters.get("OutputFileExtension"));
            String inputFilterName = serviceParameters.get("OfficeFilterName");
            String inputFilterOptions = serviceParameters.get("OfficeFilterOptions");
            String pdfFilterName = serviceParameters.get("OfficeOutputFilterName");

            // Only the output file's existence after this call decides success; the output path
            // itself is not added to the return map here.
            officeUtils.convertOOfficeToXXX(systemStatistic, inputFile, outputFile, pdfFilterName,
                objectInitial, inputFilterName, inputFilterOptions, true);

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
