package valdator.documentservice.server.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.OsTool;

/**
 *    Diese Klasse bietet den Rahmen für die KonfigurationsInformationen,
 *    die zur Ansteuerung des OpenOffice Konverters benötigt werden:
 *    <ul>
 *      <li>  Port der OpenOffice Instanz
 *      <li>  Host Server der Office Prozesse
 *      <li>  Aufruf Pfade für die verschiedenen Skripte und Dienste
 *      <li>  u.dgl. m.
 *    </ul>
 */
public class OOfficeConfig {
  /**
   * A key that fails to load leaves its field at the default 0, null or false, because load errors
   * are only printed.
   */
  private int listenPort = 0;
  private int officePort = 0;
  private String officeHost = null;
  private String[] officeProcess = null;
  private String scriptsPath = null;
  private String[] killOfficeProcess = null;
  private String[] killCrashRepProcess = null;
  private long converterTimeout = 0;
  private String shellCommand = null;
  private String shellParameter = null;
  private boolean isUnix = false;
  private String[] chmod = null;
  private String crashRepMsg = null;
  private MetaDb metaDb = null;


  /**
   * The constructor never throws. After a failed load, the object is only partly filled.
   */
  public OOfficeConfig(MetaDb metaDb) {
    try {
      this.metaDb = metaDb;
      loadConfiguration();
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }  //  OOfficeConfig




  /**
   *    Diese Methode liest alle benötigten ConfigurationsEinstellungen ein.
   *
   *    @throws Exception
   */
  private void loadConfiguration() throws Exception {
    try {
      // OS-specific settings use osName as a path segment. isUnix is true only when OsTool returns
      // exactly "Unix".
      String osName = OsTool.getUnixOrWindows();
      String basePath = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/openoffice";
      // The order matters. The first failure, e.g. a missing key or a non-numeric OfficePort,
      // stops loading, and every later field keeps its default.
      officePort = getMetaDbInt(metaDb, basePath + "/OfficePort");
      officeHost = getMetaDbString(metaDb, basePath + "/OfficeHost");
      // The whole array is read, with one element per command-line argument.
      officeProcess = metaDb.getSimplePropertyValue(basePath + "/OfficeProcess/" + osName + "/arg");
      scriptsPath = getMetaDbString(metaDb, basePath + "/ScriptsPath/" + osName);
      killOfficeProcess = metaDb.getSimplePropertyValue(basePath + "/KillOfficeProcess/" + osName + "/arg");
      killCrashRepProcess = metaDb.getSimplePropertyValue(basePath + "/KillCrashRepProcess/" + osName + "/arg");
      // The value is parsed as an int even though the field is a long, so values above
      // Integer.MAX_VALUE fail.
      converterTimeout = getMetaDbInt(metaDb, basePath + "/ConverterTimeout");
      shellCommand = getMetaDbString(metaDb, basePath + "/ShellCommand/" + osName);
      shellParameter = getMetaDbString(metaDb, basePath + "/ShellParameter/" + osName);
      // isUnix is set late in the sequence. If any earlier key fails, it stays false even on Unix.
      isUnix = osName.equals("Unix");
      // Unlike the other arguments, the chmod arguments are the same for every operating system.
      chmod = metaDb.getSimplePropertyValue(basePath + "/Chmod/arg");
      crashRepMsg = getMetaDbString(metaDb, basePath + "/CrashRepMsg/" + osName);
    } catch (Throwable t) {
      t.printStackTrace(System.err);
    }
  }  //  loadConfiguration




  /**
   * Only the first value is used. A null or empty result throws, and loadConfiguration catches it.
   */
  private String getMetaDbString(MetaDb metaDb, String key) throws Throwable {
    return metaDb.getSimplePropertyValue(key)[0];
  }  //  getMetaDbString




  /**
   * A non-numeric value throws NumberFormatException.
   */
  private int getMetaDbInt(MetaDb metaDb, String key) throws Throwable {
    int iRet = Integer.parseInt(metaDb.getSimplePropertyValue(key)[0]);
    return iRet;
  }  //  getMetaDbInt




  /**
   *    Welcher Port wird abgehört:
   *
   *    @return    int
   */
  public int getListenPort() {
    // listenPort is never loaded from MetaDb. It is 0 unless setListenPort was called.
    return listenPort;
  }




  /*
   *    Welcher Port wird abgehört:
   *
   *    @param     listenPort
   */
  public void setListenPort(int listenPort) {
    this.listenPort = listenPort;
  }




  /**
   *    Port der OpenOffice Instanz
   *
   *    @return   int
   *
   */
  public int getOfficePort() {
    return officePort;
  }




  /*
   *    Port der OpenOffice Instanz
   *
   *    @param     officePort
   */
  public void setOfficePort(int officePort) {
    this.officePort = officePort;
  }




  /**
   *    Host Server der Office Prozesse:
   *
   *    @return   String
   */
  public String getOfficeHost() {
    return officeHost;
  }




  /*
   *    Host Server der Office Prozesse:
   *
   *    @param     officeHost
   *
   */
  public void setOfficeHost(String officeHost) {
    this.officeHost = officeHost;
  }




  /**
   *    Der Aufruf des Office-Prozesses abhängig vom Betriebssystem:
   *
   *    @return   String[]
   */
  public String[] getOfficeProcess() {
    return officeProcess;
  }




  /*
   *    Der Aufruf des Office-Prozesses abhängig vom Betriebssystem:
   *
   *    @param     officeProcess
   */
  public void setOfficeProcess(String[] officeProcess) {
    this.officeProcess = officeProcess;
  }




  /**
   *    Der Pfad zu den verschiedenen Skripten:
   *
   *    @return   String
   */
  public String getScriptsPath() {
    return scriptsPath;
  }




  /*
   *    Der Pfad zu den verschiedenen Skripten:
   *
   *    @param     scriptsPath
   */
  public void setScriptsPath(String scriptsPath) {
    this.scriptsPath = scriptsPath;
  }




  /**
   *    Der Aufruf-Pfad zur Beendigung des Office-Prozesses:
   *
   *    @return   String[]
   */
  public String[] getKillOfficeProcess() {
    return killOfficeProcess;
  }




  /*
   *    Der Aufruf-Pfad zur Beendigung des Office-Prozesses:
   *
   *    @param     killOfficeProcess
   */
  public void setKillOfficeProcess(String[] killOfficeProcess) {
    this.killOfficeProcess = killOfficeProcess;
  }




  /**
   *    Der Aufruf-Pfad zur Beendigung des Crash-Report-Prozesses:
   *
   *    @return   String[]
   */
  public String[] getKillCrashRepProcess() {
    return killCrashRepProcess;
  }




  /*
   *    Der Aufruf-Pfad zur Beendigung des Crash-Report-Prozesses:
   *
   *    @param     killCrashRepProcess
   */
  public void setKillCrashRepProcess(String[] killCrashRepProcess) {
    this.killCrashRepProcess = killCrashRepProcess;
  }




  /**
   *    Die Ablaufzeit für die Konvertierung...
   *
   *    @return   long
   */
  public long getConverterTimeout() {
    return converterTimeout;
  }




  /*
   *    Die Ablaufzeit für die Konvertierung...
   *
   *    @param     converterTimeout
   */
  public void setConverterTimeout(long converterTimeout) {
    this.converterTimeout = converterTimeout;
  }




  /**
   *    Benennung des ausführbaren Programms für die Shell&nbsp;/&nbsp;Kommandozeile
   *
   *    @return   String
   */
  public String getShellCommand() {
    return shellCommand;
  }




  /*
   *    Benennung des ausführbaren Programms für die Shell
   *
   *    @param     shellCommand
   */
  public void setShellCommand(String shellCommand) {
    this.shellCommand = shellCommand;
  }




  /**
   *    Benennung des Vorzeichens für die Definition von Shell&nbsp;/&nbsp;Kommandozeilen Parametern
   *
   *    @return   String
   */
  public String getShellParameter() {
    return shellParameter;
  }




  /**
   *    Benennung des Vorzeichens für die Definition von Shell&nbsp;/&nbsp;Kommandozeilen Parametern
   *
   *    @param shellParameter
   */
  public void setShellParameter(String shellParameter) {
    this.shellParameter = shellParameter;
  }




  /**
   *    Erkennung des Betriebssystems: Linux | UNIX versus Windows
   *
   *    @return   boolean
   */
  public boolean getIsUnix() {
    return isUnix;
  }




  /*
   *    Erkennung des Betriebssystems: Linux | UNIX versus Windows
   *
   *    @param     isUnix
   */
  public void setIsUnix(boolean isUnix) {
    this.isUnix = isUnix;
  }




  /**
   *    Die Argumente für den chmod-Aufruf
   *
   *    @return   String[]
   *
   */
  public String[] getChmod() {
    return chmod;
  }




  /*
   *    Die Argumente für den chmod-Aufruf
   *
   *    @param      chmod
   *
   */
  public void setChmod(String[] chmod) {
    this.chmod = chmod;
  }




  /**
   *    Benennung der Crash-Report-Meldung bzw. der Excecption bzgl. einer "inkompatiblen" Betriebssystem Version
   *
   *    @return   String
   *
   */
  public String getCrashRepMsg() {
    // crashRepMsg has no setter and comes only from the configuration.
    return crashRepMsg;
  }


}  /* class OOfficeConfig */
