/*
 * Builds a preview in two delegated steps. The input is first converted to PDF by the service
 * named from InputFileExtension, and that PDF is then passed to convertPDF2Preview. The
 * intermediate PDF and the original input file are deleted afterwards, and the caller's parameter
 * map is left pointing at the PDF.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceEngine;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.Map;

public class OOfficePreviewConverter implements DocumentServiceInterface {

    public OOfficePreviewConverter() {
    }

    @Override
    public Map<String, String> callDocumentService(
            final DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb,
            final Map<String, String> serviceParameters, final Map<String, String> callerParameters)
            throws Exception {

        File f = null;

        try {
            String inputFile = callerParameters.get("inputFile");
            f = new File(inputFile);

            String inputExtension = serviceParameters.get("InputFileExtension");

            // For InputFileExtension "docx", the first service is convertDOCX2PDF.
            String converter = "convert" + inputExtension.toUpperCase() + "2PDF";
            final DocumentServiceEngine dse = new DocumentServiceEngine(systemStatistic);

            Map<String, String> returnParameters = dse.callDocumentService(converter, callerParameters);

            final String outFile = returnParameters.get("outputFile");
            // If no PDF was produced, the first step's return parameters go back unchanged and no
            // preview is attempted.
            if (outFile != null) {
                File fOut = new File(outFile);
                if (fOut.exists()) {
                    converter = "convertPDF2Preview";

                    callerParameters.remove("inputFile");
                    callerParameters.put("inputFile", outFile);
                    returnParameters = dse.callDocumentService(converter, callerParameters);

                    File f1 = new File(outFile);
                    if (f1.exists()) {
                        f1.delete();
                    }
                }
            }

            return returnParameters;
        } catch (Throwable t) {
            t.printStackTrace(System.err);
            throw new Exception("Error in TextConverter");
        } finally {
            try {
                if (f != null) {
                    f.delete();
                }
            } catch (Exception e) {
            }
        }
    }

}
