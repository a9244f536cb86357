/*
 * Runs FirstConverter through DocumentServiceEngine with the caller's parameters and keeps its
 * result if the output file holds any non-whitespace text. Otherwise it deletes that output and
 * runs SecondConverter on the same parameters. It sets doNotDeleteInputFile so the sub-converters
 * keep the input for the second attempt. It then deletes the tracked input itself in the finally
 * block, unless that file is the returned output.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringConverterUtils;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceEngine;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * Class to call service ProxyConverter. This converter calls other converters depending on the
 * outputvalue of the first converter.
 */
public class ProxyConverter implements DocumentServiceInterface
{

    public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, Map<String, String> serviceParameters, Map<String, String> callerParameters)
            throws Exception
    {
        File fOrigin = null;
        try {
            String sOrigin = callerParameters.get("inputFile");

            // Written into the caller's map, so the flag is still set when the method returns.
            callerParameters.put("doNotDeleteInputFile", "true");

            fOrigin = new File(sOrigin);
            String firstConverter = serviceParameters.get("FirstConverter");
            String secondConverter = serviceParameters.get("SecondConverter");

            DocumentServiceEngine dse = new DocumentServiceEngine(systemStatistic);
            Map<String, String> returnParameters = null;
            String outFile = null;
            boolean hasContent = false;
            try {
                System.out.println("Index-Converter: run converter 1: " + firstConverter);
                // Any failure here, including one thrown by the first converter, is swallowed by
                // the empty catch below and leads to the second converter.
                returnParameters = dse.callDocumentService(firstConverter, callerParameters);

                // When a converter reports an "inputFile" in its result, that path replaces the
                // file to delete.
                if (returnParameters.containsKey("inputFile")) {
                    fOrigin = new File(returnParameters.get("inputFile"));
                }

                outFile = returnParameters.get("outputFile");
                if (outFile != null) {
                    try (FileInputStream fis = new FileInputStream(outFile)) {
                        // Decoded only to test for non-whitespace text; ISO-8859-15 maps every
                        // byte to a character, so any file content can be decoded.
                        String sContent = new String(StringConverterUtils.toByteArray(fis), "ISO-8859-15");
                        // A file of only spaces or line breaks counts as empty.
                        if (sContent != null && sContent.trim().length() > 0) {
                            hasContent = true;
                        }
                    }
                }
            }
            catch (Throwable t) {
            }

            System.out.println("Index-Converter: run converter 1: hasContent: " + hasContent);

            // Also reached when the first converter threw, because returnParameters and outFile
            // stay null and hasContent stays false.
            if (!hasContent) {
                if (outFile != null) {
                    File f = new File(outFile);
                    if (f.exists()) {
                        // Discards the first converter's empty output before retrying.
                        f.delete();
                    }
                }
                System.out.println("Index-Converter: run converter 2: " + secondConverter);
                // Exceptions from the second converter are not caught, but the finally block still
                // deletes the input.
                returnParameters = dse.callDocumentService(secondConverter, callerParameters);
                if (returnParameters.containsKey("inputFile")) {
                    System.out.println("Index-Converter: convert 2: has output");
                    fOrigin = new File(returnParameters.get("inputFile"));
                }
                else {
                    System.out.println("Index-Converter: convert 2: has NO output");
                }
            }

            String resultFile = returnParameters.get("outputFile");
            // Example: with RawConverter as the second converter, outputFile is the absolute input
            // path, so the paths are equal.
            if (fOrigin != null && resultFile != null
                    && fOrigin.getAbsoluteFile().equals(new File(resultFile).getAbsoluteFile())) {
                // The returned output is the input itself, so it is kept.
                fOrigin = null;
            }
            return returnParameters;
        }
        finally {
            try {
                // The input is deleted here regardless of doNotDeleteInputFile, unless it is the
                // returned output.
                if (fOrigin != null) {
                    fOrigin.delete();
                }
            }
            catch (Exception exc) {
            }

        }
    }
}
