/*
 * Converts the input file with the configured office filters into a working directory for the
 * output, then packs that directory into the caller's requested output file. It flags failure if
 * that file does not appear.
 */
package valdator.documentservice.server.impl;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

import java.io.File;

public class OOfficeHTMLConverter extends BaseHTMLConverter {

    public OOfficeHTMLConverter() {
    }

    @Override
    public void runConversion(
            DocumentServiceStatisticHolder statHolder, Object objectInitial) throws Exception {

        File inputFile = new File(callerParameters.get("inputFile"));
        File outputFile = new File(callerParameters.get("outputFile"));
        String inputFilterName = serviceParameters.get("OfficeFilterName");
        String inputFilterOptions = serviceParameters.get("OfficeFilterOptions");
        String pdfFilterName = serviceParameters.get("OfficeOutputFilterName");

        // For an outputFile "/tmp/out.x", the converter writes "/tmp/out.x.dir/out.x", and
        // compressFiles then packs the directory "/tmp/out.x.dir" into "/tmp/out.x".
        File outputDir = new File(outputFile.getAbsolutePath() + ".dir/" + outputFile.getName());
        officeUtils.convertOOfficeToXXX(systemStatistic, inputFile, outputDir, pdfFilterName,
            objectInitial, inputFilterName, inputFilterOptions, true);

        compressFiles(new File(outputDir.getParentFile().getAbsolutePath()), outputFile);

        if (!outputFile.exists()) {
           returnParameters.put("failed", "true");
        }
    }


}
