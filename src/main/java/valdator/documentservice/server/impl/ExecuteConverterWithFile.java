/*
 * Runs an external program described in the metadb settings named by the ProgramSettings service
 * parameter, giving it the input file and an output path to write. callDocumentService resolves
 * executable, parameters, working directory, timeout and RunSingle, preferring entries under the
 * current OS name over shared ones. It then hands them to runConversion, which renames the input,
 * builds the command line and starts the process. The static runSingleHash maps each settings key
 * to a lock object so RunSingle entries convert one at a time across all instances.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.file.FileUtil;
import valdator.commons.jboss.JBossPathUtil;
import valdator.commons.utils.ExecuteProcess;
import valdator.commons.utils.OsTool;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Einfache Converter Schnittstelle, bei der in der Konfiguration (metadb) eine generische Tool-Beschreibung vorhanden ist,
 * das Tool erwartet eine InputFile Eingabedatei und schreibt in eine OutputFile Ausgabedatei.
 * 
 * Ist RunSingle gesetzt, laeuft pro Konfiguration immer nur eine Konvertierung gleichzeitig.
 * 
 * 
 */
public class ExecuteConverterWithFile implements DocumentServiceInterface {
  // Die zu loeschende inputFile wird im Objekt gehalten,
  // weil es im Code so einfacher zu handhaben ist
  private File inputFile = null;
  
  // Fuer alle Werkzeugkonverter, die keine 2 Anfragen gleichzeitig bewaeltigen koennen
  // Map enthält String->Object, Object wird dabei zum synchronized
  public static Map<String, Object> runSingleHash = new HashMap<String, Object>();

  @Override
  public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, valdator.agceptit.metadb.client.common.MetaDb metaDb, Map<String, String> a_serviceParameters, Map<String, String> a_callerParameters) throws Exception {
    try {
      String osName = OsTool.getUnixOrWindows();

      // Konverter suchen
      String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/" + a_serviceParameters.get("ProgramSettings");
      if(systemStatistic.create.logDebug())systemStatistic.create.debug("ExecuteConverterWithFile: " + key, null, null);
  
      String executable = null;
      String[] execParams = null;
  
      // A failing OS-specific lookup leaves its variable null; if either ends up null, both are
      // reread from the shared entries, whose lookups are unguarded and propagate their
      // exceptions.
      try{executable = metaDb.getSimplePropertyValue(key + "/" + osName + "/Executable")[0];}catch(Throwable e){}
      try {execParams = metaDb.getSimplePropertyValue(key + "/" + osName + "/Parameters");}catch(Throwable e){}
      if(executable == null || execParams == null){
        executable = metaDb.getSimplePropertyValue(key + "/Executable")[0];
        execParams = metaDb.getSimplePropertyValue(key + "/Parameters");
      }
  
      String executePath = null;
      try{executePath = metaDb.getSimplePropertyValue(key + "/" + osName + "/ExecutePath")[0];}catch(Throwable e){}
      // ExecutePath stays null when neither lookup succeeds and is then passed as null to execute.
      if(executePath == null){try{executePath = metaDb.getSimplePropertyValue(key + "/ExecutePath")[0];}catch(Throwable e){}}
  
      // Falls die executable pfadangaben beinhaltet, die wir nur auf der lokalen installation ermitteln koennen - einfach ersetzen
      executable = executable.replace("${base_path_server}", JBossPathUtil.getServerHomePath());
      executable = executable.replace("${base_path_textindex}", JBossPathUtil.getDocumentServicePath());
      if (executePath != null) {
        executePath = executePath.replace("${base_path_server}", JBossPathUtil.getServerHomePath());
        executePath = executePath.replace("${base_path_textindex}", JBossPathUtil.getDocumentServicePath());
      }
      
      // Rechte der Programmdatei setzen
      FileUtil fu = new FileUtil();
      fu.chmod(executable);
      
      // Timeout
      String timeoutS = null;
      try {
        timeoutS = metaDb.getSimplePropertyValue(key + "/" + osName + "/TimeoutInMS")[0];
      }
      catch (Exception e) {
      };
      if (timeoutS == null) {
        // betriebssystemunabhaengiger Timeout
        try {
          timeoutS = metaDb.getSimplePropertyValue(key + "/TimeoutInMS")[0];
        }
        catch (Exception e) {
        };
      }
      
      // 60 Minuten Timeout sind die Standardvorgabe
      int timeout = 60 * 60 * 1000;
      // Example: a TimeoutInMS of 30000 gives 30000 ms, while a missing or non-numeric value keeps
      // the default of 3600000 ms.
      if (timeoutS != null) {
        try {
          timeout = Integer.parseInt(timeoutS);
        }
        catch (Exception e) {
        }
      }
      
      if(systemStatistic.create.logDebug())systemStatistic.create.debug("Timeout: " + timeout, null, null);

      
      Boolean runSingleB = null;
      try {
        // new Boolean(String) is true only for "true" ignoring case, so a value such as yes turns
        // RunSingle off; only a failing lookup falls through to the shared entry.
        runSingleB = new Boolean(metaDb.getSimplePropertyValue(key + "/" + osName + "/RunSingle")[0]);
      }
      catch (Exception e) {
      };
      if (runSingleB == null) {
        try {
          runSingleB = new Boolean(metaDb.getSimplePropertyValue(key + "/RunSingle")[0]);
        }
        catch (Exception e) {
        };
      }
      
      boolean runSingle = false;
      if (runSingleB != null)
        runSingle = runSingleB.booleanValue();
      
      Object syncObj = null;
      // A lock object is created for every key, even with RunSingle off, and the map is only read
      // or written while holding runSingleHash.
      synchronized(runSingleHash) {
        if (runSingleHash.containsKey(key)) {
          syncObj = runSingleHash.get(key);
        }
        else {
          syncObj = new Object();
          runSingleHash.put(key, syncObj);
        }
      }
      
      Map<String, String> returnParameters = null;
      // With RunSingle, conversions for the same key wait on the shared object; without it they
      // run in parallel.
      if (runSingle) {
        synchronized(syncObj) {
          returnParameters = runConversion(executable, execParams, executePath, a_callerParameters, a_serviceParameters, timeout, systemStatistic);
        }
      }
      else {
        returnParameters = runConversion(executable, execParams, executePath, a_callerParameters, a_serviceParameters, timeout, systemStatistic); 
      }
      
      return returnParameters;      
    } 
    finally {
      // InputFile wird immer geloescht, ausser es ist anders gewuenscht
      try {
        // inputFile is the renamed file recorded by runConversion, and any exception from the
        // check or delete is dropped.
        if (!a_callerParameters.containsKey("doNotDeleteInputFile"))
          inputFile.delete();
      } catch (Exception e){  
      }
    }
  }
  
  
  /**
   * Returns outputFile and inputFile paths for every completed run, plus failed and the error and
   * output texts when the exit value is nonzero.
   */
  private Map<String, String> runConversion(String executable, String[] execParams, String executePath, Map<String, String> a_callerParameters, Map<String, String> a_serviceParameters, int timeout, DocumentServiceStatisticHolder systemStatistic) throws Exception {
    try {
      // Eingabedatei umbenennen
      // wir nehmen eine generische Dateinamenendung, um z.B. Bild zu erkennen
      // inputFile in der Klasse zwischenspeichern. Das ist bequemer als bei weit auseinander liegenden Methoden immer als 
      // Zurueckgabewert festzuhalten
      inputFile = new File(a_callerParameters.get("inputFile"));
      String ext = a_serviceParameters.get("InputFileExtension");
      String outExt = a_serviceParameters.get("OutputFileExtension");
      // Example: input /tmp/abc with extensions doc and txt becomes /tmp/abc.doc, and fOut is
      // /tmp/abc.doc.txt.
      File fNew = new File(inputFile.getAbsolutePath() + "." + ext);
      inputFile.renameTo(fNew);
      inputFile = fNew;
      
      File fOut = new File(inputFile.getAbsolutePath() + "." + outExt);
      
      // cmdArr holds the executable at index 0 followed by each configured parameter with its
      // placeholders replaced, e.g. [-i, ${InputFile}] becomes [exe, -i, /tmp/abc.doc].
      int len = execParams.length;
      String cmdArr[] = new String[len + 1];
      cmdArr[0] = executable;
      for (int i = 1; i < len + 1; i++) {
        String s = execParams[i - 1];
        s = s.replace("${InputFile}", inputFile.getAbsolutePath());
        s = s.replace("${OutputFile}", fOut.getAbsolutePath());
        cmdArr[i] = s;
      }
      
      String addParams = a_callerParameters.get("AdditionalParams");
      if (addParams != null) {
        // Caller arguments are split at | and appended after the configured ones; a|b adds two
        // arguments, and split drops trailing empty pieces.
        String addParamsArr[] = addParams.split("\\|");
        String cmdArrNew[] = new String[cmdArr.length + addParamsArr.length];
        System.arraycopy(cmdArr, 0, cmdArrNew, 0, cmdArr.length);
        System.arraycopy(addParamsArr, 0, cmdArrNew, cmdArr.length, addParamsArr.length);
        cmdArr = cmdArrNew; // die neue Array wird genutzt
      }
      
      // Fuer die Log-Ausgabe
      String callingCommand = "";
      for (String cmd : cmdArr) {
        callingCommand += " \"" + cmd + "\"";
      }

      systemStatistic.create.debug("calling executable: " + callingCommand + ", timeOut=" + timeout, null, null);
      
      ExecuteProcess ep = new ExecuteProcess();      
      ep.setTimeOut(timeout);
      ep.execute(cmdArr, executePath, true);
      
      Map<String, String> returnParameters = new HashMap<String, String>();
      // Only a nonzero exit value marks failure; the output file's existence is not checked here.
      if (ep.getExitValue() != 0) {
        returnParameters.put("failed", "true");
  
        String error = ep.getErrorString();
        String output = ep.getOutputString();
        systemStatistic.create.error("Error in conversion", error + "\n\n" + output, null, null);
  
        if (error != null)
          returnParameters.put("SystemStatisticError", error);
  
        if (output == null)
          output = "";
        // The quoted command line goes in front of the process output so SystemStatisticOutput
        // shows what was run.
        output = callingCommand + "\n\n" + output;
  
        if (output != null)
          returnParameters.put("SystemStatisticOutput", output);
      }
      
      // outputFile is returned even when failed is set, so callers have to look at failed first.
      returnParameters.put("outputFile", fOut.getAbsolutePath());
  
      returnParameters.put("inputFile", inputFile.getAbsolutePath());
      
      return returnParameters;
    }
    catch (Exception e) {
      throw e;      
    }
  }
}
