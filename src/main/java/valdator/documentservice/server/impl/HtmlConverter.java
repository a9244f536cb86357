/*
 * Converts an HTML input file to text by calling RoiHtml2Text.main with the input path, an output
 * path and the target character set, then reports success by whether that output file exists.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;
import valdator.roi.lucene.common.RoiHtml2Text;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Dieser Konverter konvertiert eine vorgegebene HTML Datei zu einer Text Datei
 * 
 * 
 */
public class HtmlConverter implements DocumentServiceInterface {

  @Override
  public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, Map<String, String> a_serviceParameters, Map<String, String> a_callerParameters) throws Exception {
    File f = null;
    
    try {
      String charSetName = DocumentServiceUtils.readCharSetName(a_callerParameters.get("TargetCharset"));

      String inputFile = a_callerParameters.get("inputFile");
      f = new File(inputFile);
  
      // The output path is the input path plus OutputFileExtension, e.g. /tmp/p with txt gives
      // /tmp/p.txt; here the input is not renamed first.
      String outputFile = a_callerParameters.get("inputFile") + "." + a_serviceParameters.get("OutputFileExtension");
  
      File fOut = new File(outputFile);
      String arr[] = new String[3];
      arr[0] = f.getAbsolutePath();
      arr[1] = fOut.getAbsolutePath();
      arr[2] = charSetName;
      RoiHtml2Text.main(arr);
  
      Map<String, String> returnParameters = new HashMap<String, String>();
      if (!fOut.exists()) {
        returnParameters.put("failed", "true");
      } else {
        returnParameters.put("outputFile", fOut.getAbsolutePath());
      }
  
      return returnParameters;
      
    } finally {
      // InputFile wird geloescht, ausser es ist anders gewuenscht
      try {
        // The input is deleted unless doNotDeleteInputFile is present, whatever its value, and any
        // exception from the delete is dropped.
        if (!a_callerParameters.containsKey("doNotDeleteInputFile"))
          f.delete();
      } catch (Exception e){  
      }
    }  
  }

}
