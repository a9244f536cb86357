/*
 * Prints a document through the office utilities. callDocumentService stores the two parameter
 * maps in fields and renames the input file so it ends in the configured InputFileExtension. It
 * then rewrites the caller's "inputFile" entry to the new path and passes this object, with a
 * fresh return map, to OOfficeUtils.startConversion. runConversion reads only these fields, so it
 * depends on callDocumentService having set them on the same instance. Both methods delete the
 * input file in their finally blocks.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.OOfficeUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;
import valdator.documentservice.server.interfaces.OOfficeConverterInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to call service OOfficePrinter. This class inputtype is a file.
 */
public class OOfficePrinter implements DocumentServiceInterface, OOfficeConverterInterface
{

    /**
     * Service configuration for the current call; supplies InputFileExtension and
     * OfficeFilterName.
     */
    private Map<String, String> serviceParameters = null;

    /**
     * The caller's own map, not a copy, so the rewritten "inputFile" path is visible to the caller
     * after the call.
     */
    private Map<String, String> callerParameters = null;

    private OOfficeUtils officeUtils = null;

    /**
     * Created anew on each call and returned; runConversion adds "failed" to this same map when
     * printing throws.
     */
    private Map<String, String> returnParameters = null;

    /**
     * Starts the conversion service.
     */
    public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, Map<String, String> serviceParameters, Map<String, String> callerParameters)
            throws Exception
    {
        this.serviceParameters = serviceParameters;

        this.callerParameters = callerParameters;

        File fInput = null;
        try {
            this.officeUtils = OOfficeUtils.getOOfficeUtilsInstance(metaDb);
            this.returnParameters = new HashMap<String, String>();

            // Example: inputFile "/tmp/a" with InputFileExtension "doc" gives "/tmp/a.doc"; the
            // result of renameTo is not checked, so on failure fInput names a path that does not
            // exist.
            File inputFileTmp = new File(callerParameters.get("inputFile"));
            fInput = new File(callerParameters.get("inputFile") + "." + serviceParameters.get("InputFileExtension"));
            inputFileTmp.renameTo(fInput);
            callerParameters.remove("inputFile");
            callerParameters.put("inputFile", fInput.getAbsolutePath());

            // This object is passed as the converter, so the office utilities can reach
            // runConversion and the stored fields.
            this.officeUtils.startConversion(systemStatistic, this, this.returnParameters);

            return returnParameters;
        }
        catch (Throwable t) {
            // The original error is only printed; the thrown Exception carries no cause.
            t.printStackTrace(System.err);
            throw new Exception("Error in OOfficePrinter");
        }
        finally {
            try {
                // Any value under doNotDeleteInputFile keeps the renamed input, because only the
                // presence of the key is tested.
                if (!callerParameters.containsKey("doNotDeleteInputFile") && fInput != null) {
                    fInput.delete();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    public void runConversion(DocumentServiceStatisticHolder statHolder, Object objectInitial) throws Exception
    {
        File fInput = null;
        try {
            // The path read here is the renamed one written into callerParameters by
            // callDocumentService.
            fInput = new File(this.callerParameters.get("inputFile"));

            String printerName = this.callerParameters.get("printerName");

            String officeFilterName = this.serviceParameters.get("OfficeFilterName");

            this.officeUtils.printDocument(statHolder, fInput, printerName, objectInitial, officeFilterName);
        }
        catch (Throwable t) {
            // Marks the shared return map as failed before the exception leaves, so the map
            // records the failure.
            this.returnParameters.put("failed", "true");
            t.printStackTrace(System.err);
            throw new Exception("Error in OOfficePrinter");
        }
        finally {
            try {

                // Deletes the input without checking doNotDeleteInputFile.
                if (fInput != null) {
                    fInput.delete();
                }
            }
            catch (Exception exc) {
            }
        }
    }

}
