/*
 * Runs a chain of other document services, one for each pair of entries in the comma-separated
 * InputFileExtensions and OutputFileExtensions service parameters. Each step reads the previous
 * step's output through the caller's "inputFile" parameter. Intermediate outputs are deleted once
 * the next step has run, and the original input file is deleted when the method exits.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceEngine;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.Map;

public class MultiConverter implements DocumentServiceInterface {

    public MultiConverter() {
    }

    @Override
    public Map<String, String> callDocumentService(
            final DocumentServiceStatisticHolder systemStatistic, final MetaDb metaDb,
            final Map<String, String> serviceParameters, final Map<String, String> callerParameters)
            throws Exception {

        File f = null;
        Map<String, String> returnParameters = null;

        try {
            String inputFile = callerParameters.get("inputFile");
            f = new File(inputFile);

            // A missing key makes split throw, and lists of unequal length raise an exception
            // below.
            String[] inputExtensions = serviceParameters.get("InputFileExtensions").split(",");
            String[] outputExtensions = serviceParameters.get("OutputFileExtensions").split(",");

            if (inputExtensions != null && outputExtensions != null && inputExtensions.length == outputExtensions.length) {

                File fLast = null;

                // chain the converters, each step takes the previous output as input
                for (int i = 0; i < inputExtensions.length; i++) {
                    // Service names come from the upper-cased pairs: "doc,pdf" with "pdf,png" runs
                    // convertDOC2PDF, then convertPDF2PNG.
                    final String converter = "convert" + inputExtensions[i].toUpperCase() + "2" + outputExtensions[i].toUpperCase();
                    final DocumentServiceEngine dse = new DocumentServiceEngine(systemStatistic);
                    returnParameters = dse.callDocumentService(converter, callerParameters);

                    // The previous intermediate file is removed only after the step that consumed
                    // it has run; that step may already have deleted it, hence the exists check.
                    if (fLast != null && fLast.exists()) {
                        fLast.delete();
                    }

                    final String outFile = returnParameters.get("outputFile");
                    boolean hasContent = false;
                    if (outFile != null) {
                        File fOut = new File(outFile);
                        if (fOut.exists() && fOut.length() > 0) {
                            hasContent = true;
                        }
                    }

                    // A missing or zero-length output ends the chain early: the empty file is
                    // removed and that step's parameters are returned.
                    if (!hasContent) {
                        if (outFile != null) {
                            File f1 = new File(outFile);
                            if (f1.exists()) {
                                f1.delete();
                            }
                        }
                        return returnParameters;
                    } else {
                        // This writes into the caller's own map, so after the call its "inputFile"
                        // names the last output instead of the original.
                        callerParameters.put("inputFile", outFile);
                        fLast = new File(outFile);
                    }
                }

                return returnParameters;

            } else {
                throw new Exception("InputFileExtensions and OutputFileExtensions are not correctly defined");
            }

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
