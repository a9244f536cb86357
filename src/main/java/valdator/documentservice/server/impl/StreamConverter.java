package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.jboss.JBossPathUtil;
import valdator.commons.utils.OsTool;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dieses File ist fuer die Konvertierung bestimmt, bei der eine aus dem Inhalt
 *  gewonnene Datei "in einem Rutsch" durch EIN Konvertierungsprogramm zum Ergebnis
 *  fuehrt. Denkbar sind bspw. anytotxt oder catdoc, text2doc ...
 *  Das Programm steht im Service-Parameter Executable, der eigentliche Aufruf
 *  wird in cmds zusammengestellt.
 */

public class StreamConverter implements DocumentServiceInterface
{
  public StreamConverter() {
  }

  @Override
  public Map<String,String> callDocumentService(DocumentServiceStatisticHolder systemStatistic,
                               MetaDb metaDb,
                               Map<String,String> serviceParameters,
                               Map<String,String> callerParameters) throws Exception
  {
    //Parameter fuer Inputfile und Outputfile werden zu Files umgewandelt
	File input = new File(callerParameters.get("inputFile"));
 	File output = TempFile.createTempFile(3600000L);
     
    String executable = serviceParameters.get("Executable");
    // Executable must be set, else replace throws a NullPointerException; every
    // ${base_path_textindex} in it becomes the document service path.
    executable = executable.replace("${base_path_textindex}", JBossPathUtil.getDocumentServicePath());
	
   // Aufbau der Kommandozeile
    List<String> cmds = new ArrayList<String>();
    if (OsTool.getOs().equals("WINDOWS")) {
      cmds.add("cmd.exe");
      cmds.add("/c");
    }
    cmds.add( executable  );
    ProcessBuilder pb = new ProcessBuilder(cmds);
    // The program gets the input file on stdin, and its stdout goes into the temp file.
    pb.redirectInput(  input );
    pb.redirectOutput( output );
    // Blocks until the program ends, so the output file is complete when its path is returned.
    pb.start().waitFor();

	//Rueckgabefile wird in Map eingetragen
    Map<String,String> returnParameters = new HashMap<String,String>();
    // outputFile is the only entry in the result map.
    returnParameters.put("outputFile", output.getAbsolutePath());
	return returnParameters;
  }  
}
