/*
 * Converts a file to PDF in two stages. convertFiles writes an intermediate ".tmp" file using
 * OfficeFilterName and ShowWindow. convertOOfficeToXXX then exports it straight into the output
 * file with OfficeOutputFilterName, also passing the input filter name and OfficeFilterOptions. A
 * missing output sets "failed", and the intermediate file is deleted in the finally block.
 */
package valdator.documentservice.server.impl;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

import java.io.File;

/**
 * Class to call service OfficePDFConverter. This class inputtype is a file and return type is a
 * file.
 */
public class OfficePDFConverter extends BaseOfficeConverter
{

    /**
     * Runs the conversion.
     */
    public void runConversion(DocumentServiceStatisticHolder statHolder, Object objectInitial) throws Exception
    {
        File fOutputTmp = null;
        try {
            File fInput = new File(this.callerParameters.get("inputFile"));
            File fOutput = new File(this.callerParameters.get("outputFile"));
            // Example: outputFile "/tmp/x.pdf" gives "/tmp/x.pdf.tmp".
            fOutputTmp = new File(this.callerParameters.get("outputFile") + ".tmp");

            String inputFilterName = this.serviceParameters.get("OfficeFilterName");
            // The options are used only in the second stage, together with the input filter name.
            String inputFilterOptions = this.serviceParameters.get("OfficeFilterOptions");
            boolean showWindow = Boolean.parseBoolean(this.serviceParameters.get("ShowWindow"));

            this.officeUtils.convertFiles(this.systemStatistic, fInput, fOutputTmp, objectInitial, inputFilterName, showWindow);

            // The export runs only if the first stage wrote the intermediate file.
            if (fOutputTmp.exists()) {
                String pdfFilterName = this.serviceParameters.get("OfficeOutputFilterName");

                // forced save status is true
                this.officeUtils.convertOOfficeToXXX(this.systemStatistic, fOutputTmp, fOutput, pdfFilterName, objectInitial,
                        inputFilterName, inputFilterOptions, true);
            }

            // Failure is flagged, not thrown; exceptions from the utilities still propagate.
            if (!fOutput.exists()) {
                this.returnParameters.put("failed", "true");
            }
        }
        finally {
            try {

                if (fOutputTmp != null) {
                    // Removes the intermediate file whatever the outcome.
                    fOutputTmp.delete();
                }
            }
            catch (Exception exc) {
            }
        }
    }
}
