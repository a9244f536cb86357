/*
 * Extracts text by running the FiltDump program configured under a fixed ifilter settings key on
 * the renamed input file. Its standard output is encoded in the target character set and written
 * to a temporary file, whose path is returned as outputFile.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.ExecuteProcess;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Konverter, der ein in der Konfiguration hinterlegtes FiltDump-Programm
 * (IFilter) auf der Kommandozeile aufruft. Das Ergebnis wird ueber die
 * Standardausgabe abgefragt und in eine temporaere Datei geschrieben.
 * 
 * 
 */
public class IFilterConverter implements DocumentServiceInterface {

  @Override
  public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, Map<String, String> a_serviceParameters, Map<String, String> a_callerParameters) throws Exception {
    File f = null;
    
    try {
      String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/ifilter";
      String filtDumpExe = metaDb.getSimplePropertyValue(key + "/FiltDumpExe")[0];
      // Both lookups are unguarded, so any exception they raise propagates before the input file
      // is touched.
      String filtDumpParameters[] = metaDb.getSimplePropertyValue(key + "/FiltDumpParameters");

      // Zeichensatz der Ausgabedatei
      String charSetName = DocumentServiceUtils.readCharSetName(a_callerParameters.get("TargetCharset"));

      String inputFile = a_callerParameters.get("inputFile");
      f = new File(inputFile);

      // Eingabedatei umbenennen
      // wir nehmen eine generische Dateinamenendung, um z.B. Bild zu erkennen
      String ext = a_serviceParameters.get("InputFileExtension");
      // Example: /tmp/q with InputFileExtension pdf becomes /tmp/q.pdf, which is what ${InputFile}
      // resolves to.
      File fNew = new File(f.getAbsolutePath() + "." + ext);
      f.renameTo(fNew);
      f = fNew;
      
      int len = filtDumpParameters.length;
      String cmdArr[] = new String[len + 1];
      cmdArr[0] = filtDumpExe;
      // Only ${InputFile} is substituted, because the result is read from standard output, not
      // from an output file.
      for (int i = 1; i < len + 1; i++) {
        String s = filtDumpParameters[i - 1];
        s = s.replace("${InputFile}", f.getAbsolutePath());
        cmdArr[i] = s;
      }
  
      File tmpFile = TempFile.createTempFile(10 * 60 * 1000L);
      
      ExecuteProcess ep = new ExecuteProcess();
      // The process gets 240000 ms, four minutes, regardless of configuration.
      ep.setTimeOut(240 * 1000L);
      ep.execute(cmdArr);
      
      FileOutputStream fos = new FileOutputStream(tmpFile);
      // The exit value is not examined: whatever the program printed is written, and no failed
      // flag is returned.
      fos.write(ep.getOutputString().getBytes(charSetName));
      fos.flush();
      fos.close();
      
      ep = null;
      
      Map<String, String> returnParameters = new HashMap<String, String>();
      returnParameters.put("outputFile", tmpFile.getAbsolutePath());

      return returnParameters;
    } finally {
      try {
        // f is null only if the failure came before it was set; otherwise the renamed file is
        // deleted unless doNotDeleteInputFile is present.
        if (!a_callerParameters.containsKey("doNotDeleteInputFile") && f != null)
          f.delete();
      } catch (Exception e){  
      }
    }
  }

}
