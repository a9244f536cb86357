/*
 * Extracts the text of a PDF with PDFBox's ExtractText and marks each line break with "<br>".
 * ExtractText writes UTF-8 to "<inputFile>.<OutputFileExtension>". That file is read back,
 * trimmed, marked, and overwritten in the charset resolved from TargetCharset. The input is
 * deleted in the finally block unless doNotDeleteInputFile is present.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringConverterUtils;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.ExtractText;

/**
 * Class to call service PDFHTMLConverter.
 */
public class PDFHTMLConverter implements DocumentServiceInterface
{

    /**
     * Extracts the text of the PDF input file and marks each line break with {@code <br>}.
     */
    public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, Map<String, String> serviceParameters, Map<String, String> callerParameters) throws Exception
    {
        File fOrigin = null;
        try {
            // Used only when the marked text is written back.
            String charSetName = DocumentServiceUtils.readCharSetName(callerParameters.get("TargetCharset"));

            String sOrigin = callerParameters.get("inputFile");
            fOrigin = new File(sOrigin);

            // Example: inputFile "/tmp/a" and OutputFileExtension "html" give "/tmp/a.html", which
            // is both the extraction target and the final output.
            String sResult = callerParameters.get("inputFile") + "." + serviceParameters.get("OutputFileExtension");
            File fResult = new File(sResult);
            // The text is extracted as UTF-8 and read back below as UTF-8.
            ExtractText.main(new String[] { fOrigin.getAbsolutePath(), fResult.getAbsolutePath(), "-nonSeq", "-encoding", "UTF-8" });

            String sContentMarked;
            try (FileInputStream fis = new FileInputStream(fResult)) {
                // The whole text is held in memory as one string.
                sContentMarked = new String(StringConverterUtils.toByteArray(fis), "UTF-8");
                // Trimming drops leading and trailing whitespace, so the text gets no trailing
                // "<br>".
                sContentMarked = sContentMarked.trim();
            }

            // Overwrites the extracted file in place instead of writing a second file.
            FileOutputStream fos = new FileOutputStream(fResult);
            // Example: "a\nb" becomes "a<br>\nb"; with Windows line ends "a\r\nb" becomes
            // "a\r<br>\nb".
            sContentMarked = sContentMarked.replace("\n", "<br>\n");
            // An unknown charset name makes getBytes throw UnsupportedEncodingException.
            fos.write(sContentMarked.getBytes(charSetName));
            fos.close();

            Map<String, String> returnParameters = new HashMap<String, String>();
            if (!fResult.exists()) {
                returnParameters.put("failed", "true");
            }
            else {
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
