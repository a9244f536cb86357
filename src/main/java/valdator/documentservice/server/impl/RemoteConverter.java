package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.system.SystemProperties;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to call service RemoteConverter. This class inputtype is a file and return type is a file.
 * <p>
 * Service parameters:
 * <li>InputFileExtension and OutputFileExtension: if both are set, the remote converter
 * remoteConvert&lt;INPUT&gt;2&lt;OUTPUT&gt; is called. OutputFileExtension is also the extension
 * of the output file.
 * <li>ConverterName: the remote converter that is called if one of the extensions is missing.
 * <li>RemoteServerName: the server that runs the conversion.
 * </p>
 */
public class RemoteConverter implements DocumentServiceInterface
{

    public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, Map<String, String> serviceParameters, Map<String, String> callerParameters)
            throws Exception
    {
        File fOrigin = null;
        try {
            String sOrigin = callerParameters.get("inputFile");

            fOrigin = new File(sOrigin);

            String sourceFormatName = serviceParameters.get("InputFileExtension");
            String targetFormatName = serviceParameters.get("OutputFileExtension");
            String converterName = null;
            if (sourceFormatName != null && targetFormatName != null) {
                // E.g. "doc" and "pdf" give "remoteConvertDOC2PDF".
                converterName = "remoteConvert" + sourceFormatName.toUpperCase() + "2"
                        + targetFormatName.toUpperCase();
            }
            else {
                converterName = serviceParameters.get("ConverterName");
            }
            String serverName = serviceParameters.get("RemoteServerName");

            String additionalParamsStr = callerParameters.get("AdditionalParams");

            // The result sits beside the input, e.g. "/tmp/abc" with "pdf" gives "/tmp/abc.pdf".
            String sResult = callerParameters.get("inputFile") + "." + targetFormatName;

            File fResult = new File(sResult);

            Map<String, String> hashAddParams = new HashMap<String, String>();

            // Of the caller parameters, only AdditionalParams is forwarded to the remote server.
            if (additionalParamsStr != null) {
                hashAddParams.put("AdditionalParams", additionalParamsStr);
            }

            // The remote side always gets the local system charset, not the caller's
            // TargetCharset.
            hashAddParams.put("TargetCharset", SystemProperties.getCharsetName());

            DocumentServiceWSUtils wsUtils = new DocumentServiceWSUtils(systemStatistic);
            wsUtils.convertFile(metaDb, serverName, converterName, fOrigin, fResult, hashAddParams);

            Map<String, String> returnParameters = new HashMap<String, String>();
            // Failure is judged only by whether the result file arrived.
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
                // The input is kept only if doNotDeleteInputFile is present.
                if (!callerParameters.containsKey("doNotDeleteInputFile") && fOrigin != null) {
                    fOrigin.delete();
                }
            }
            catch (Exception exc) {
            }
        }
    }
}
