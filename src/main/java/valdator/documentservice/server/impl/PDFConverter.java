/*
 * Extracts the text of a PDF with PDFBox's ExtractText into "<inputFile>.<OutputFileExtension>",
 * encoded in the charset resolved from TargetCharset. It returns "outputFile" when that file
 * exists and "failed" otherwise. The input file is deleted in the finally block unless
 * doNotDeleteInputFile is present.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.ExtractText;

/**
 * Class to call service PDFConverter.
 */
public class PDFConverter implements DocumentServiceInterface
{
    /**
     * Extracts the text of the PDF input file.
     */
    public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, Map<String, String> serviceParameters, Map<String, String> callerParameters) throws Exception
    {
        File fOrigin = null;
        try {
            // The caller's TargetCharset value is passed through readCharSetName before being used
            // as the output encoding.
            String charSetName = DocumentServiceUtils.readCharSetName(callerParameters.get("TargetCharset"));

            String sOrigin = callerParameters.get("inputFile");
            fOrigin = new File(sOrigin);

            // Example: inputFile "/tmp/a" and OutputFileExtension "txt" give "/tmp/a.txt".
            String sResult = callerParameters.get("inputFile") + "." + serviceParameters.get("OutputFileExtension");
            File fResult = new File(sResult);
            System.out.println("Index-Converter: Begin PDF-Extract");
            // The arguments follow ExtractText's command line: input path, output path, then
            // options.
            ExtractText.main(new String[] { fOrigin.getAbsolutePath(), fResult.getAbsolutePath(), "-encoding", charSetName, "-nonSeq" });

            Map<String, String> returnParameters = new HashMap<String, String>();
            // Only existence is checked, so an empty text file still counts as a result.
            if (!fResult.exists()) {
                System.out.println("Index-Converter: End PDF-Extract, no file found");
                returnParameters.put("failed", "true");
            }
            else {

                System.out.println("Index-Converter: End PDF-Extract, file found");
                returnParameters.put("outputFile", fResult.getAbsolutePath());
            }

            return returnParameters;
        }
        finally {
            try {
                // Only the presence of the key matters, not its value.
                if (!callerParameters.containsKey("doNotDeleteInputFile") && fOrigin != null) {
                    fOrigin.delete();
                }
            }
            catch (Exception exc) {
            }
        }
    }
}
