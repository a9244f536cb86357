/*
 * Converts a document to text through OOfficeUtils and writes the result next to the input file.
 * It reports either the output path or a failure flag, and afterwards deletes the input file
 * unless the caller sets doNotDeleteInputFile.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.documentservice.server.common.OOfficeUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OOfficeConverter implements DocumentServiceInterface {
    public OOfficeConverter() {
    }

    @Override
    public Map<String, String> callDocumentService(
            DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb,
            Map<String, String> serviceParameters, Map<String, String> callerParameters)
            throws Exception {

        File f = null;

        try {

            final String charSetName = DocumentServiceUtils.readCharSetName(callerParameters
                    .get("TargetCharset"));
            final String inputFile = callerParameters.get("inputFile");

            f = new File(inputFile);
            // The output name appends the configured extension to the full input path, so
            // "/tmp/a.doc" with OutputFileExtension "txt" gives "/tmp/a.doc.txt".
            final String outputFile = callerParameters.get("inputFile") + "."
                    + serviceParameters.get("OutputFileExtension");
            final File fOut = new File(outputFile);

            final OOfficeUtils officeUtils = new OOfficeUtils();
            officeUtils.convertOOfficeToText(systemStatistic, f, fOut, charSetName);


            Map<String, String> returnParameters = new HashMap<String, String>();
            // Success is judged only by the output file existing afterwards, and "failed" and
            // "outputFile" are never both set.
            if (!fOut.exists()) {
                returnParameters.put("failed", "true");
            } else {
                returnParameters.put("outputFile", fOut.getAbsolutePath());
            }
            return returnParameters;

        } finally {
            try {
                // Only the presence of doNotDeleteInputFile matters; any value, even "false",
                // keeps the input file.
                if (!callerParameters.containsKey("doNotDeleteInputFile") && f != null) {
                    f.delete();
                }
            } catch (Exception e) {
            }
        } // finally

    }


}
