/*
 * Base for office converters: it stores the call's inputs in fields, renames the input file to
 * carry the configured extension, lets OOfficeUtils drive the conversion with this object, and
 * reports success by whether the expected output file exists. Subclasses supply runConversion and
 * work from the fields set here.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.documentservice.server.common.OOfficeUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;
import valdator.documentservice.server.interfaces.OOfficeConverterInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * OfficeConverter Basisklasse
 * 
 * 
 */
public abstract class BaseOfficeConverter implements DocumentServiceInterface, OOfficeConverterInterface {

  protected Map<String, String> serviceParameters = null;
  protected Map<String, String> callerParameters = null;
  protected MetaDb metaDb = null;
  protected OOfficeUtils officeUtils = null;
  protected Map<String, String> returnParameters = null;
  protected String charSetName; 
  protected DocumentServiceStatisticHolder systemStatistic = new DefaultDocumentServiceStatisticHolder();

  @Override
  public Map<String, String> callDocumentService(DocumentServiceStatisticHolder systemStatistic, valdator.agceptit.metadb.client.common.MetaDb metaDb, Map<String, String> a_serviceParameters, Map<String, String> a_callerParameters) throws Exception {
    // These fields must be set before startConversion, because that call receives this object and
    // subclasses read them from it.
    this.systemStatistic = systemStatistic;
    this.serviceParameters = a_serviceParameters;
    this.callerParameters = a_callerParameters;
    this.metaDb = metaDb;

    charSetName = DocumentServiceUtils.readCharSetName(a_callerParameters.get("TargetCharset"));

    File inputFile = null;
    
    try {
      officeUtils = OOfficeUtils.getOOfficeUtilsInstance(metaDb);
      returnParameters = new HashMap<String, String>();

      // Eingabedatei umbenennen
      // wir nehmen eine generische Dateinamenendung, um z.B. Bild zu erkennen
      File inputFileTmp = new File(a_callerParameters.get("inputFile"));
      // Example: inputFile /tmp/x with InputFileExtension doc becomes /tmp/x.doc, and with
      // OutputFileExtension pdf the output path below is /tmp/x.doc.pdf.
      inputFile = new File(a_callerParameters.get("inputFile") + "." + a_serviceParameters.get("InputFileExtension"));
      inputFileTmp.renameTo(inputFile);
      
      // Einheitlich die umbenannte Datei nutzen
      a_callerParameters.remove("inputFile");
      // The caller's map is changed in place, so the renamed inputFile and the derived outputFile
      // are visible to everyone holding that map.
      a_callerParameters.put("inputFile", inputFile.getAbsolutePath());
      
      // Wir machen eine eigene outputFile, die von der inputFile Bezug nimmt
      File outputFile = new File(inputFile.getAbsolutePath() + "." + a_serviceParameters.get("OutputFileExtension"));
      a_callerParameters.put("outputFile", outputFile.getAbsolutePath());

      officeUtils.startConversion(systemStatistic, this, returnParameters);
      
      // Success is judged only by the output file existing after startConversion; a missing file
      // sets failed instead of outputFile.
      if (!outputFile.exists()) {
        returnParameters.put("failed", "true");
      } else {
        returnParameters.put("outputFile", outputFile.getAbsolutePath());
      }

      return returnParameters;
    } finally {
      // The renamed input is deleted after every call with no doNotDeleteInputFile check, and an
      // exception from the delete is dropped so it cannot replace the result or an earlier
      // exception.
      try {
        inputFile.delete();
      }
      catch (Exception e) {        
      }

    }
  }

  
  /**
   * Jeder Word/Excel etc. Converter muss diese Methode implementieren
   * 
   * @param systemStatistic
   * @param converter
   * @throws Exception
   */
  @Override
  public abstract void runConversion(DocumentServiceStatisticHolder systemStatistic, Object converter) throws Exception;
}
