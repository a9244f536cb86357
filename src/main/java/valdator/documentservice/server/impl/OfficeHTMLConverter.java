/*
 * Converts a file to an HTML package in three stages. convertFiles writes an intermediate ".tmp"
 * file using OfficeFilterName. convertOOfficeToXXX exports it with OfficeOutputFilterName into a
 * file inside the directory "<output>.dir". compressFiles, from BaseHTMLConverter, then packs that
 * directory into the output file. A missing output sets "failed", and the intermediate file is
 * deleted in the finally block.
 */
package valdator.documentservice.server.impl;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

import java.io.File;

/**
 * Class to call service OfficeHTMLConverter. This class inputtype is a file and return type is a
 * file.
 */
public class OfficeHTMLConverter extends BaseHTMLConverter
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
            // Example: outputFile "/tmp/x.zip" gives "/tmp/x.zip.tmp".
            fOutputTmp = new File(this.callerParameters.get("outputFile") + ".tmp");

            String inputFilterName = this.serviceParameters.get("OfficeFilterName");
            String inputFilterOptions = this.serviceParameters.get("OfficeFilterOptions");
            // ShowWindow is false when the parameter is absent.
            boolean showWindow = Boolean.parseBoolean(this.serviceParameters.get("ShowWindow"));

            this.officeUtils.convertFiles(this.systemStatistic, fInput, fOutputTmp, objectInitial, inputFilterName, showWindow);

            if (fOutputTmp.exists()) {
                // The export filter is separate from OfficeFilterName, which is passed again below
                // as the input filter.
                String htmlFilterName = this.serviceParameters.get("OfficeOutputFilterName");

                // Example: output "/tmp/x.zip" gives "/tmp/x.zip.dir/x.zip", so the export lands
                // in its own directory.
                File fOutputHTML = new File(fOutput.getAbsolutePath() + ".dir/" + fOutput.getName());

                // forced save status is true
                this.officeUtils.convertOOfficeToXXX(this.systemStatistic, fOutputTmp, fOutputHTML, htmlFilterName,
                        objectInitial, inputFilterName, inputFilterOptions, true);

                // The whole parent directory of the HTML file is passed, not the file alone.
                compressFiles(new File(fOutputHTML.getParentFile().getAbsolutePath()), fOutput);
            }

            // Only the existence of the packed file decides success.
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
