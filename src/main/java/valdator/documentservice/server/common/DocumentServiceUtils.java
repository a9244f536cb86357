package valdator.documentservice.server.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.system.SystemProperties;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceProperties;
import valdator.documentservice.client.common.DocumentServiceStatistic;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.documentservice.server.impl.BaseObjectConverter;
import valdator.documentservice.server.interfaces.ObjectServiceInterface;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Haelt Methoden zur Konvertierung von Objekten und Streams
 * ueber den DocumentService sowie den statischen Zugriff auf die MetaDatenBank.
 *
 */
public class DocumentServiceUtils {

  /**
   * This field is shared statically. It is set by getMetaDbInstance.
   */
  public static MetaDb metaDb = null;

  /**
   * -1 means no timeout was set, and setTimeout is then never called on DocumentServiceWSUtils.
   */
  private int timeout = -1;
  private DocumentServiceStatisticHolder systemStatistic;

  public DocumentServiceUtils(DocumentServiceStatisticHolder systemStatistic) {
    this.systemStatistic = systemStatistic;
  }

  /**
   * Verwendet einen DefaultDocumentServiceStatisticHolder.
   */
  @Deprecated
  public DocumentServiceUtils() {
    this.systemStatistic = new DefaultDocumentServiceStatisticHolder();
  }

  /**
   *    Diese Methode konvertiert das angegebene Object bzw. den
   *    angegebenen Stream mit dem gesetzten Konverter oder in das
   *    gesetzte Zielformat und gibt die erzeugte Datei zurueck.
   *
   *    @param  parameter
   *    @return File - die konvertierte Datei oder null
   *    @throws Exception
   */
  public File convertObject(ConvertParameter parameter) throws Exception {
    SessionController sessionController = parameter.getSessionController();
    GlobalObjectClientBean object = parameter.getObject();
    String converter = parameter.getConverter();
    InputStream content = parameter.getContent();
    // Every call is counted, including calls that end up returning null.
    DocumentServiceStatistic.getInstance().count(1);
    if (systemStatistic.create.logDebug()) {
      if (object != null) {
        systemStatistic.create.debug("convertObject: converter=" + converter + ", object=" + object.getID(), object.getID(), null);
      } else {
        systemStatistic.create.debug("convertObject: converter=" + converter + ", object=stream", null, null);
      }
    }
    // An object takes precedence over a stream. An explicit converter overrides convertTo. An
    // object that is not a ContentInterface falls through to the stream branch.
    if (object != null && object instanceof ContentInterface) {
      if (converter == null) {
        return convertByGlobalObject(sessionController, object, parameter.getConvertTo(), null);
      } else {
        return convertByGlobalObject(sessionController, object, null, converter);
      }
    } else if (content != null) {
      // A stream without a converter returns null, because convertTo is never used for streams.
      if (converter != null) {
        return convertByFile(sessionController, content, parameter.getContentSize(), converter);
      } else {
        return null;
      }
    } else {
      return null;
    }
  }  /* convertObject */

  /**
   * Wandelt die Bytes aus dem InputStream nach dem Konverter um.
   * <p>
   * Diese Methode schreibt das Ergebnis der Konvertierung des InputStreams content in eine temporaere Datei.
   *
   * @param sessionController
   * @param content
   * @param contentSize
   * @param converter
   * @return DateiHandle: das Ergebnis
   */
  private File convertByFile(SessionController sessionController, InputStream content, long contentSize, String converter) {
    File tempFile = TempFile.createTempFile(3600000L);
    DocumentServiceWSUtils documentService = new DocumentServiceWSUtils(systemStatistic);
    // Success is judged only by whether tempFile exists afterwards. Conversion errors, including
    // Errors, are logged and not thrown.
    if (getTimeout() != -1) {
      documentService.setTimeout(getTimeout());
    }
    try {
      documentService.convertFile(sessionController.getMetaDbInstance(), documentService.getDefaultServer(), converter, content, contentSize, tempFile);
    } catch (Throwable t) {
      systemStatistic.create.error("Conversion failed", null, t);
    }
    if (tempFile.exists()) {
      return tempFile;
    } else {
      systemStatistic.create.warn("Conversion failed: got no converted file", null, null);
      return null;
    }
  }  //  convertByFile




  /**
   *    Diese Methode konvertiert das angegebene Object in das
   *    angegebene Zielformat bzw. mit dem angegebenen Konverter.
   *
   *    Zuerst wird ein in der MetaDb konfigurierter Objekt-Konverter
   *    fuer die Klasse des Objekts gesucht; ist keiner vorhanden,
   *    wird der Inhalt ueber den WebService konvertiert.
   * @param sessionController
   * @param object
   * @param convertTo
   * @param converter
   *
   * @return   File
   *
   * @throws Exception
   */
  private File convertByGlobalObject(SessionController sessionController, GlobalObjectClientBean object, String convertTo, String converter) throws Exception {
    try {
      // && binds tighter than ||, so either a non-empty target format or a non-empty converter is
      // enough to proceed.
      if (convertTo != null && !convertTo.isEmpty() || converter != null && !converter.isEmpty()) {
        MetaDb metaDb = sessionController.getMetaDbInstance();
        String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/convertObject";
        // A service matches when three conditions hold: its name equals converter ignoring case
        // (if a converter is given), its ObjectClassName equals the object's class ignoring case,
        // and its name ends with convertTo, which is case-sensitive. The first match wins.
        String[] services = metaDb.listSimplePropertyBundle(key);
        for (int i = 0; i < services.length; i++) {
          if (converter == null || services[i].equalsIgnoreCase(converter)) {
            String objectClassName = metaDb.getSimplePropertyValue(key + "/" + services[i] + "/ObjectClassName")[0];
            if (object.getClassName().equalsIgnoreCase(objectClassName)) {
              if (convertTo == null || services[i].endsWith(convertTo)) {
                String convertService = null;
                Map<String, String> parameters = new Hashtable<>();
                String[] parameterNames = metaDb.getSimplePropertyValue(key + "/" + services[i] + "/ParameterNames");
                String[] parameterValues = metaDb.getSimplePropertyValue(key + "/" + services[i] + "/ParameterValues");
                if (parameterNames != null) {
                  // If the number of names differs from the number of values, the whole conversion
                  // returns null. The web service fallback is not tried.
                  if (parameterNames.length != parameterValues.length) {
                    return null;
                  }
                  for (int j = 0; j < parameterNames.length; j++) {
                    parameters.put(parameterNames[j], parameterValues[j]);
                  }
                }
                try {
                  // A missing Class entry also returns null without the fallback.
                  convertService = metaDb.getSimplePropertyValue(key + "/" + services[i] + "/Class")[0];
                } catch (Exception e) {
                  systemStatistic.create.warn("No class defined for service: " + services[i], null, null);
                  return null;
                }
                if (convertService == null) {
                  return null;
                } else {
                  Object convertImpl = null;
                  try {
                    // A class that cannot be instantiated is logged, and the next configured
                    // service is tried.
                    convertImpl = Class.forName(convertService).newInstance();
                  } catch (Exception e) {
                    systemStatistic.create.error("Class not found for object converter: " + convertService, object.getID(), e);
                    continue;
                  }
                  if (systemStatistic.create.logDebug()) {
                    String paramsS = "{ ";
                    if (parameters != null) {
                      String colon = ",";
                      for (Map.Entry<String, String> entry : parameters.entrySet()) {
                        paramsS += (colon + entry.getKey() + ":" + entry.getValue());
                        colon = ", ";
                      }
                    }
                    paramsS += " }";
                    systemStatistic.create.debug("calling object converter: " + convertImpl.getClass().getName() + ", parameters=" + paramsS, object.getID(), null);
                  }
                  ((BaseObjectConverter) convertImpl).setDocumentServiceStatisticHolder(systemStatistic);
                  return ((ObjectServiceInterface) convertImpl).callObjectService(systemStatistic, sessionController, object, (Hashtable) parameters);
                }
              }
            }
          }
        }
      } else {
        return null;
      }
    } catch (MetaDbException e1) {
      systemStatistic.create.error("error in metaDb", null, e1);
    } catch (Exception e) {
      systemStatistic.create.error("error in converions", null, e);
      throw e;
    }
    // This point is reached when no configured object converter matched, or after a MetaDb error.
    InputStream is = null;
    long size = -1;
    // convertObject calls this method only for ContentInterface objects, so the cast holds.
    ContentInterface ci = (ContentInterface) object;
    try {
      is = ci.getContentStream();
      size = ci.getContentSize();
    } catch (Exception e) {
      e.printStackTrace();
    }
    File tempFile = TempFile.createTempFile(3600000L);
    if (converter == null) {
      // The name is derived from the file extension, e.g. extension "doc" with convertTo "pdf"
      // gives "convertDOC2pdf".
      converter = getConverter(ci, convertTo);
    }
    if (converter == null) {
      throw new Exception("No converter found for this object, to convert it into: " + convertTo);
    } else {
      // If the content stream could not be read, the method returns null without calling the
      // service.
      if (converter != null && is != null) {
        // Konvertierung ueber WebService
        DocumentServiceWSUtils documentService = new DocumentServiceWSUtils(systemStatistic);
        if (getTimeout() != -1) {
          documentService.setTimeout(getTimeout());
        }
        try {
          documentService.convertFile(sessionController.getMetaDbInstance(), documentService.getDefaultServer(), converter, is, size, tempFile);
        } catch (Throwable t) {
          t.printStackTrace();
        } finally {
          is.close();
        }
        if (tempFile.exists()) {
          return tempFile;
        } else {
          systemStatistic.create.error("Error, conversion failed, got no return document", null, null);
          return null;
        }
      }
      return null;
    }
  }  //  convertByGlobalObject


  /**
   *    Diese Methode versucht den passenden Konverter im Zuge des Aufrufs
   *    der convertByGlobalObject Methode zu bestimmen.
   *
   *    @param ci                   ContentInterface - das zu konvertierende Objekt
   *    @param convertTo            String - AusgabeFormat der Konvertierung
   *    @return                     converter       String - Bezeichnung des Konverters
   */
  private static String getConverter(ContentInterface ci, String convertTo) {
    String converter;
    String extension = null;
    try {
      extension = ((GlobalObjectClientBean) ci).getNameExtension();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (extension == null) {
      converter = null;
    } else {
      // Only the extension is upper-cased; convertTo is appended unchanged.
      converter = "convert" + extension.toUpperCase() + "2" + convertTo;
    }
    return converter;
  }  //  getConverter



  /**
   * Der zentrale Zugang zur MetaDb Instanz.
   *
   * @return einzige Instanz der MetaDb
   * @throws Throwable bei Fehlern beim Aufbau der Instanz
   *
   */

  public static synchronized MetaDb getMetaDbInstance() throws Throwable {
    if (metaDb == null || !metaDb.isConnected()) {
      DocumentServiceProperties cProps = new DocumentServiceProperties();
      MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
      mdbEnv.setParameter("userName", cProps.getMetaDbUser());
      mdbEnv.setParameter("passWord", cProps.getMetaDbPassword());
      metaDb = MetaDb.getInstance(mdbEnv);
    }
    return metaDb;
  }  //  getMetaDbInstance




  /**
   * Kontrolliert ob der vorgesehene Webservice verfügbar ist
   * oder nicht. Im positiven Fall wird 'true' zurück gegeben
   * ansonsten ist 'false' der Rückgabewert
   *
   * @param sessionController
   * @param object
   * @param convertTo
   * @return                            true: Service Angebot vorhanden | false: Service Angebot nicht vorhanden
   * @throws Exception
   */
  public boolean serviceAvailable(SessionController sessionController, GlobalObjectClientBean object, String convertTo) throws Exception {
    MetaDb metaDb = sessionController.getMetaDbInstance();
    String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/convertObject";
    String[] services = metaDb.listSimplePropertyBundle(key);
    // Unlike convertByGlobalObject, no converter name is checked here, only the class name and the
    // suffix.
    for (int i = 0; i < services.length; i++) {
      String objectClassName = metaDb.getSimplePropertyValue(key + "/" + services[i] + "/ObjectClassName")[0];
      if (object.getClassName().equalsIgnoreCase(objectClassName)) {
        if (services[i].endsWith(convertTo)) {
          return true;
        }
      }
    }
    if (object instanceof ContentInterface) {
      DocumentServiceWSUtils documentService = new DocumentServiceWSUtils(systemStatistic);
      try {
        // getConverter returns null when the extension cannot be read, and that null is passed on
        // unchanged.
        return documentService.checkServiceAvailable(metaDb, documentService.getDefaultServer(), getConverter((ContentInterface) object, convertTo));
      } catch (Throwable t) {
        systemStatistic.create.error("Error checking service availability", object.getID(), t);
        throw new Exception(t);
      }
    } else {
      return false;
    }
  }  //  serviceAvailable


  /**
   *    Liefert die Ablaufzeit für den Aufruf des DocumentService zurück;
   *    -1 bedeutet, dass keine Ablaufzeit gesetzt wurde.
   *
   *    @return   int
   */
  public int getTimeout() {
    return timeout;
  }  //  getTimeout




  /**
   *    Diese Zeitangabe bestimmt die Ablaufzeit für den Aufruf des DocumentService.
   *
   *    @param timeout
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }  //  setTimeout




  /**
   *    Liefert den angegebenen Charset Namen oder
   *    den Standard Charset Namen aus der SystemProperties Klasse.
   *
   *    @param charSetName
   *
   *    @return                        String - CharSetName
   */
  public static String readCharSetName(String charSetName) {
    // Only null falls back to the default; an empty name is returned as it is.
    if ((charSetName == null)) {
      return SystemProperties.getCharsetName();
    } else {
      return charSetName;
    }
  }  //  readCharSetName


}  //  class DocumentServiceUtils
