/*
 * Converts a file in two stages using the office utilities and fields inherited from
 * BaseOfficeConverter. convertFiles writes an intermediate file next to the output using
 * OfficeFilterName and ShowWindow. convertOOfficeToText then turns it into the output file in
 * charSetName. Failure is reported as "failed" in the return map, not as an exception, and the
 * intermediate file is deleted in the finally block.
 */
package valdator.documentservice.server.impl;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

import java.io.File;

/**
 * Class to call service OfficeConverter. This class inputtype is a file and return type is a file.
 */
public class OfficeConverter extends BaseOfficeConverter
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
            // Example: outputFile "/tmp/x.txt" gives the intermediate "/tmp/x.txt.tmp".
            fOutputTmp = new File(this.callerParameters.get("outputFile") + ".tmp");

            String outputFilterName = this.serviceParameters.get("OfficeFilterName");
            // parseBoolean gives false when ShowWindow is absent.
            boolean showWindow = Boolean.parseBoolean(this.serviceParameters.get("ShowWindow"));

            this.officeUtils.convertFiles(this.systemStatistic, fInput, fOutputTmp, objectInitial, outputFilterName, showWindow);

            // The second stage runs only if the first one wrote the intermediate file.
            if (fOutputTmp.exists()) {
                this.officeUtils.convertOOfficeToText(this.systemStatistic, fOutputTmp, fOutput, this.charSetName);
            }

            // A missing output is only flagged; any exception from the utilities still propagates.
            if (!fOutput.exists()) {
                this.returnParameters.put("failed", "true");
            }
        }
        finally {
            try {

                if (fOutputTmp != null) {
                    fOutputTmp.delete();
                }
            }
            catch (Exception exc) {
            }
        }
    }
}
