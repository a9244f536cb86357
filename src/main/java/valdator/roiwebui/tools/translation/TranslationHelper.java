/*
 * Manages the translation of per-module message property files kept in one server config folder,
 * for an admin session only. init scans the module folders and gathers language codes, both from
 * "Messages_<code>.properties" file names and from the MetaDb language folder. Later calls read
 * those files into TextKeyList objects and work out which keys of one language are missing or
 * blank in another. Both results can be kept per session in one static cache. The export methods
 * zip every message file in one of two path layouts, together with generated MetaDb XML for the
 * languages; import unpacks such a zip into the installation folder.
 */
package valdator.roiwebui.tools.translation;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.jboss.JBossPathUtil;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roiwebui.tools.translation.beans.LanguagesBean;
import valdator.roiwebui.tools.translation.common.TextKeyList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class TranslationHelper {

  /**
   * Holds the File of each module folder found under startPath, sorted. It is null until init
   * runs, so every method that reads it does nothing useful before then.
   */
  private ArrayList modulesList = null;
  /**
   * LanguagesBean entries: languages found in files come first, in first-seen order, followed by
   * languages that appear only in MetaDb.
   */
  private ArrayList languagesList = null;  
  private SessionController sessionController = null;
  /**
   * Static, so it is shared by every instance and session. It is created lazily by the first
   * cached call, and each key starts with the session id so that sessions do not read each other's
   * lists.
   */
  private static GenericCache gc = null;
  
  /**
   * Maps a module folder name to the path prefix used by exportProjectStructure. Two module keys
   * share the "roiwebui/" prefix, and folders that are not listed are exported under "unknown".
   */
  private static Hashtable exportMap = null; 
  public static String startPath;
  public static String exportPath;
  
  static {
    exportMap = new Hashtable();
    exportMap.put("address_module", "desk4web/address/");
    exportMap.put("appcalendar_module", "desk4web/appcalendar/");  
    exportMap.put("desk4web_module", "desk4web/desk4web/");   
    exportMap.put("exeman_module", "desk4web/exeman/");
    exportMap.put("forum_module", "desk4web/forum/");
    exportMap.put("projecttime_module", "desk4web/projecttime/");
    exportMap.put("desk4web_reporting_module", "desk4web/reporting/");
    exportMap.put("d4wwiki_module", "desk4web/wiki/");
    exportMap.put("eadesigner_module", "eadesigner/");
    exportMap.put("faxservice_module", "faxservice/");  
    exportMap.put("mailimportinterface_module", "mailimportinterface/");    
    exportMap.put("fsadapter_module", "ngfsadapter/fsadapter/");
    exportMap.put("lfsadapter_module", "ngfsadapter/lfsadapter/"); 
    exportMap.put("mailadapter_module", "ngfsadapter/mailadapter/");
    exportMap.put("smbadapter_module", "ngfsadapter/smbadapter/");
    exportMap.put("ngosadminsync_module", "ngosadminsync/"); 
    exportMap.put("preview_module", "preview/");
    exportMap.put("reddoxx_module", "reddoxx/");
    exportMap.put("reporting_module", "reporting/");  
    exportMap.put("roiprotocols_module", "roiprotocols/");  
    exportMap.put("roiwebui_module", "roiwebui/");
    exportMap.put("roiwebui_special_module", "roiwebui/");
    exportMap.put("searchhighlighting_module", "searchhighlighting/");
    exportMap.put("wiki_module", "wiki/");
    exportMap.put("winclient", "winclient/");
    exportMap.put("workflow_module", "workflow/");
    exportMap.put("addrfileworkflow_module", "workflowmarket/workflows/addrfileworkflow/");
    exportMap.put("invoiceworkflow_module", "workflowmarket/workflows/invoiceworkflow/");
    exportMap.put("mailassociationworkflow_module", "workflowmarket/workflows/mailassociationworkflow/");
    exportMap.put("processtemplateworkflow_module", "workflowmarket/workflows/processtemplateworkflow/");
    exportMap.put("salesworkflow_module", "workflowmarket/workflows/salesworkflow/");
    exportMap.put("vcardworkflow_module", "workflowmarket/workflows/vcardworkflow/");
    exportMap.put("websitecontactworkflow_module", "workflowmarket/workflows/websitecontactworkflow/");
     
    startPath = JBossPathUtil.getServerHomePath()+"/deploy/roi.ear/roiwebui.war/WEB-INF/config/messages/";
    exportPath = JBossPathUtil.getServerHomePath()+"/deploy/roi.ear/roiwebui.war/WEB-INF/config/";    
  }
  
  /**
   * sessionController is stored before the check, but the exception leaves no usable instance, so
   * every helper belongs to an admin session.
   */
  public TranslationHelper(SessionController sessionController) throws Exception{
    this.sessionController = sessionController;
    if (sessionController == null || ! sessionController.isAdminEnabled()){
      throw new Exception("Not logged in");
    }
  }
  
  /**
   * Order matters: getAllLanguages walks modulesList, which getAllModules must fill first.
   */
  public void init(){
    getAllModules();
    getAllLanguages();
  }
  
  private void getAllModules(){
    modulesList = new ArrayList();
    File startFolder = new File(startPath);
    // listFiles returns null when startPath is missing or unreadable; modulesList then stays empty
    // rather than null.
    File[] modulesArr = startFolder.listFiles();
    if (modulesArr != null){
      int len = modulesArr.length;
      for (int i=0; i<len; i++){
        if (modulesArr[i].exists() && modulesArr[i].isDirectory()){
          modulesList.add(modulesArr[i]);
          System.out.println("Added module "+modulesArr[i].getName());
        }
      }
      // Sorts by File.compareTo, which compares path names, so modules are listed alphabetically
      // by folder.
      Collections.sort(modulesList);
    }
  }
  
  private void getAllLanguages(){
    languagesList = new ArrayList();
    if (modulesList != null){
      ArrayList metaDbLanguages = new ArrayList();
      MetaDb metaDb = null;
      try{
        metaDb = sessionController.getMetaDbInstance();
        // Any failure is swallowed, which leaves metaDbLanguages empty; languages taken from file
        // names are still collected.
        String[] metaDbLanguagesArr = metaDb.listSimplePropertyEntry("MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages");
        if (metaDbLanguagesArr != null){
          int len = metaDbLanguagesArr.length;
          for (int i=0; i<len; i++){
            metaDbLanguages.add(metaDbLanguagesArr[i]);
          }
        }
      } catch (Throwable e) { }
     
      Hashtable langHash = new Hashtable();
      int lenModules = modulesList.size();
      for (int i=0; i<lenModules; i++){
        File moduleFolder = (File)modulesList.get(i);
        File[] messageFilesArr = moduleFolder.listFiles();
        if (messageFilesArr != null){
          int lenFiles = messageFilesArr.length;
          for (int j=0; j<lenFiles; j++){
            if (messageFilesArr[j].exists() && messageFilesArr[j].isFile()){         
              String name = messageFilesArr[j].getName();
              if (name.startsWith("Messages_") && name.endsWith(".properties")){ 
                // Cuts off the 9-character "Messages_" prefix and the 11-character ".properties"
                // suffix. For example, "Messages_de.properties" (22 characters) gives substring(9,
                // 11), which is "de".
                String lngShort = name.substring(9, name.length()-11);
                // A language present in several modules is added only once, the first time it is
                // seen.
                if (!langHash.containsKey(lngShort)){
                  String lngFull = "";
                  try{
                    // If metaDb is null or the entry has no value, the thrown exception is
                    // swallowed and the full name stays "".
                    lngFull = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages/"+lngShort)[0];
                  } catch (Throwable e) { }                 
                  // Removing the code here means the loop after the file scan adds only those
                  // MetaDb languages that have no message file in any module.
                  if (metaDbLanguages.contains(lngShort)){
                    metaDbLanguages.remove(lngShort);
                  }
                  languagesList.add(new LanguagesBean(lngShort, lngFull));
                  langHash.put(lngShort, "");
                  System.out.println("Added language "+lngShort);
                }
              }
            }
          }
        }
      }

      // add all remaining languages from MetaDB
      int lenMetaDbLang = metaDbLanguages.size();
      // These languages have no file yet; getTextkeys creates a language's file from a template on
      // first use.
      for (int i=0; i<lenMetaDbLang; i++){
        String lngShort = (String)metaDbLanguages.get(i);
        String lngFull = "";
        try{
          lngFull = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages/"+lngShort)[0];
        } catch (Throwable e) { }
        languagesList.add(new LanguagesBean(lngShort, lngFull));
        System.out.println("Added language "+lngShort);
      }
    }
  }
  

  /**
   * Maps module folder name to that module's message file for lang, matching the file name
   * case-insensitively. Modules without such a file are left out, and the result is empty if init
   * has not run.
   */
  public Hashtable getAllMessageFilesForLang(String lang){
    Hashtable messagesHash = new Hashtable();
    if (modulesList != null){
      int lenModules = modulesList.size();
      for (int i=0; i<lenModules; i++){
        File moduleFolder = (File)modulesList.get(i);
        File[] messageFilesArr = moduleFolder.listFiles();
        if (messageFilesArr != null){
          int lenFiles = messageFilesArr.length;
          for (int j=0; j<lenFiles; j++){
            if (messageFilesArr[j].exists() && messageFilesArr[j].isFile()){     
              String name = messageFilesArr[j].getName();
              if (name.equalsIgnoreCase("Messages_"+lang+".properties")){
                String moduleName = moduleFolder.getName();
                messagesHash.put(moduleName, messageFilesArr[j]);
                System.out.println("Added file "+messageFilesArr[j].getAbsolutePath()+" for module "+moduleName);
              }
            }
          }
        }
      }
    }
    return messagesHash;
  }


  /**
   * Counts lines that are non-blank, not comments and contain '='. Continuation lines ending in a
   * backslash are consumed, so "a=1\" followed by "2" counts as one key.
   */
  public int getTextkeyCount(File file) throws Exception{
    int count = 0;
    BufferedReader reader = new BufferedReader(new FileReader(file));
    String line = null;
    while ((line = reader.readLine()) != null){    
      line = line.trim();
      if (line.length() > 0 && !line.startsWith("#") && line.indexOf('=') != -1){       
        while (line.endsWith("\\")){
          line = reader.readLine();
        }
        count++;
      }
    }
    reader.close();
    return count;
  }
  
  public TextKeyList getTextkeys(String module, String toLang, String templateLang, boolean fromGC, boolean reloadGC) throws Exception{
    // resolveIn throws when module or toLang would lead outside startPath, for example a value
    // holding "../".
    File file = resolveIn(new File(startPath), module+"/Messages_"+toLang+".properties");
    return getTextkeys(file, templateLang, fromGC, reloadGC);
  }
  
  public TextKeyList getTextkeys(File file, String templateLang, boolean fromGC, boolean reloadGC) throws Exception{
    File templateFile = null;
    if (templateLang != null){
      // The template is looked up in the same module folder as the target file.
      templateFile = resolveIn(file.getAbsoluteFile().getParentFile(), "Messages_"+templateLang+".properties");
    }
    return getTextkeys(file, templateFile, fromGC, reloadGC);
  }
  
  public TextKeyList getTextkeys(File file, File templateFile, boolean fromGC, boolean reloadGC) throws Exception{
    TextKeyList tkList = null;

    // Note the argument order: copyFile(destination, source). A missing target file is created
    // from the template with every key present and every value empty, so a new language starts
    // with all keys blank.
    if (file != null && !file.exists() && templateFile != null){
      copyFile(file, templateFile);
    }
    
    String gcKey = null;
    if (fromGC){
      if (gc == null){
        gc = GenericCache.getInstance("TranslationHelper", Integer.MAX_VALUE, 60000, 600000);
      }
      // The key holds the session id and the absolute file path, which includes the module folder.
      // The "_all_" part keeps it apart from the "_diff_" entry for the same file.
      gcKey = this.sessionController.getSessionId()+"_all_"+file.getAbsolutePath();
      // reloadGC drops the cached list so the file is read again and the fresh list replaces it
      // below.
      if (!reloadGC){
        tkList = (TextKeyList)gc.get(gcKey);
      } else{
        gc.remove(gcKey);
      }
    }
    
    // The result stays null when nothing was cached and the file does not exist even after the
    // template step, for example when no template was given.
    if (tkList == null){
      if (file != null && file.exists() && file.isFile()){
        tkList = new TextKeyList();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = null;
        while ((line = reader.readLine()) != null){
          String lineTrimmed = line.trim();
          // The '=' is found on the untrimmed line and only the first one counts. For example,
          // "a.b = x=y" gives key "a.b " and value " x=y", so spaces are kept on both sides.
          int seperator = line.indexOf('=');
          if (lineTrimmed.length() > 0 && !lineTrimmed.startsWith("#") && seperator != -1){
            String textKey = line.substring(0, seperator);
            String translation = line.substring(seperator+1);
            // Joins continuation lines by dropping the trailing backslash and appending the next
            // raw line: "t=one\" followed by "two" gives "onetwo". Other properties escapes are
            // not processed.
            while (line.endsWith("\\")){
              line = reader.readLine();
              translation = translation.substring(0, translation.length()-1) + line;
            }
            
            tkList.add(textKey, translation);    
          }
        }
        reader.close();
        // put to cache
        if (fromGC){
          gc.put(gcKey, tkList);
        }
      }
    }
    return tkList;
  }
  

  /**
   * Counts keys of fromFile that toFile lacks, or that are blank in toFile while non-blank in
   * fromFile. Because fromFile is passed as the template, a missing toFile is created on disk as a
   * side effect; toList is null only when toFile is null or could not be created, and then every
   * from key counts.
   */
  public int getDifferencesCount(File fromFile, File toFile) throws Exception{
    int count = 0;    
    TextKeyList fromList = getTextkeys(fromFile, (File)null, false, false);
    TextKeyList toList = getTextkeys(toFile, fromFile, false, false);
    if (toList == null){
      count = fromList.size();
    } else{
      int len = fromList.size();
      for (int i=0; i<len; i++){
        String fromTextKey = fromList.getKey(i);
        String tovalue = toList.getValue(fromTextKey);
        if (!toList.contains(fromTextKey)){
          count++;
        } else{
          String fromValue = fromList.getValue(fromTextKey);
          // Example: from "Save" and to "" counts as a difference; when both are blank, it does
          // not.
          if (tovalue.trim().length() == 0 && fromValue.trim().length() != 0){
            count++;
          }
        }
      }
    }
    return count;
  }
  
  public TextKeyList getDifferences(String module, String fromLang, String toLang, boolean fromGC, boolean reloadGC) throws Exception{
    // Both paths go through resolveIn, so module and language values cannot leave startPath.
    File file1 = resolveIn(new File(startPath), module+"/Messages_"+fromLang+".properties");
    File file2 = resolveIn(new File(startPath), module+"/Messages_"+toLang+".properties");
    return getDifferences(file1, file2, fromGC, reloadGC);
  }
  
  /**
   * Compares canonical paths, with a separator added to the base, so a sibling folder that shares
   * the name prefix is rejected, as is the base folder itself.
   */
  private static File resolveIn(File base, String relativePath) throws Exception{
    File file = new File(base, relativePath);
    if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)){
      throw new Exception("Invalid path: "+relativePath);
    }
    return file;
  }
  
  /**
   * Returns the from entries that still need translation, with their source values, using the same
   * rules as getDifferencesCount. When toList is null, the returned object is fromList itself.
   */
  public TextKeyList getDifferences(File fromFile, File toFile, boolean fromGC, boolean reloadGC) throws Exception{
    TextKeyList diffList = null;
    String gcKey = null;
    if (fromGC){
      if (gc == null){
        gc = GenericCache.getInstance("TranslationHelper", Integer.MAX_VALUE, 60000, 600000);
      }
      // The "_diff_" tag and both absolute paths keep this entry apart from the "_all_" lists of
      // either file.
      gcKey = this.sessionController.getSessionId()+"_diff_"+fromFile.getAbsolutePath()+"_"+toFile.getAbsolutePath();
      if (!reloadGC){
        diffList = (TextKeyList)gc.get(gcKey);
      } else{
        gc.remove(gcKey);
      }
    }
    
    if (diffList == null){
      TextKeyList fromList = getTextkeys(fromFile, (File)null, false, false);
      TextKeyList toList = getTextkeys(toFile, fromFile, false, false);
      if (toList == null){
        diffList = fromList;
      } else{
        diffList = new TextKeyList();
        int len = fromList.size();
        for (int i=0; i<len; i++){
          String fromTextKey = fromList.getKey(i);
          String fromValue = fromList.getValue(fromTextKey);
          if (!toList.contains(fromTextKey)){
            diffList.add(fromTextKey, fromValue);
          } else{
            String toValue = toList.getValue(fromTextKey);
            if (toValue.trim().length() == 0 && fromValue.trim().length() != 0){
              diffList.add(fromTextKey, fromValue);
            }
          }
        }
      }
      if (fromGC){
        gc.put(gcKey, diffList);
      }
    }
    return diffList;
  }
  
  /**
   * Does nothing until some cached call has created the shared cache; because the cache is static,
   * the reset affects the entries of every session.
   */
  public void refreshGC(){
    if (gc != null){
      gc.resetTimerTaskTimer();
    }
  }
  
  public void createMetaDbSettings(String toLang, String toLangFull) throws Exception{
    RoiTransactionHandler rth = null;
    try{
      rth = new RoiTransactionHandler();
      // The new entry is created inside this transaction; if it is not ended, the finally block
      // aborts it.
      rth.begin();

      MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean)(Object)sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages");
      
      MetaDbUtils mdbUtils = new MetaDbUtils(sessionController);
      // Creates an entry named toLang under the Languages bundle, holding toLangFull as its value,
      // with data type 1, the same type that getMetaDbXmlForLanguages writes.
      mdbUtils.createMetaDbPropertyEntryObjectClientBean(bundle, toLang, 1L, toLangFull);

      rth.end();
      // Clearing rth after a successful end keeps the finally block from aborting a committed
      // transaction; any exception thrown before this point leaves rth set, so it is aborted.
      rth = null;
    }
    finally{
      if (rth != null){
        rth.abort();
      }
    }  
  }
  
  /**
   * Writes the zip into a folder of the web application under the server home, replacing any
   * earlier zip, and returns its path relative to that folder. Every entry in each module folder
   * is added, not only .properties files.
   */
  public String exportJBossStructure() throws Exception{
    String zipFileName = "export_JBossStructure.zip";
    String zipFilePath = JBossPathUtil.getServerHomePath() + "/deploy/roi.ear/roiwebui.war/roiwebui_module/tools/translation/";
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath+zipFileName));
    zos.setLevel(Deflater.BEST_COMPRESSION);
    zos.setMethod(java.util.zip.ZipOutputStream.DEFLATED);
    
    File startFolder = new File(startPath);
    File[] modulesArr = startFolder.listFiles();
    if (modulesArr != null){
      int modLen = modulesArr.length;
      for (int i=0; i<modLen; i++){
        if (modulesArr[i].exists() && modulesArr[i].isDirectory()){
          File[] messageFiles = modulesArr[i].listFiles();
          if (messageFiles != null){
            int msgLen = messageFiles.length;
            for (int j=0; j<msgLen; j++){
              // getPath starts with exportPath because startFolder was built from startPath. For
              // example, ".../config/messages/x_module/Messages_de.properties" becomes
              // "jboss/server/default/deploy/roi.ear/roiwebui.war/WEB-INF/config/messages/x_module/Messages_de.properties".
              String path = "jboss/server/default/deploy/roi.ear/roiwebui.war/WEB-INF/config/"+messageFiles[j].getPath().substring(exportPath.length());
              ZipEntry entry = new ZipEntry(path);
              entry.setTime(messageFiles[j].lastModified());
              zos.putNextEntry(entry);
              
              FileInputStream fis = null;
              try{
                fis = new FileInputStream(messageFiles[j]);
                byte[] buffer = new byte[1024];
                int read = 0;
                // Copies in 1 KB chunks until read reports no more bytes.
                while ((read = fis.read(buffer)) > 0){
                  zos.write(buffer, 0, read);
                }
              }
              finally{
                try{
                  fis.close();
                } catch (Exception e){}
              }              
              zos.closeEntry();             
            }
          }
        }
      }
    }
    // add the MetaDb XML for all languages
    ZipEntry entry = new ZipEntry("jboss/server/default/deploy/roi.ear/autoupdate/parseXMLs/CreateMetaDbLanguages.xml");
    zos.putNextEntry(entry);
    // The MetaDb XML is added last, after all message files, under the server's autoupdate folder
    // path.
    zos.write(getMetaDbXmlForLanguages().getBytes());
    zos.closeEntry();
    zos.close();
    return "translation/"+zipFileName;
  }
  
  public String exportProjectStructure() throws Exception{
    String zipFileName = "export_ProjectStructure.zip";
    String zipFilePath = JBossPathUtil.getServerHomePath() + "/deploy/roi.ear/roiwebui.war/roiwebui_module/tools/translation/";
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath+zipFileName));
    zos.setLevel(Deflater.BEST_COMPRESSION);
    zos.setMethod(java.util.zip.ZipOutputStream.DEFLATED);
    
    File startFolder = new File(startPath);
    File[] modulesArr = startFolder.listFiles();
    if (modulesArr != null){
      int modLen = modulesArr.length;
      for (int i=0; i<modLen; i++){
        if (modulesArr[i].exists() && modulesArr[i].isDirectory()){
          String moduleName = modulesArr[i].getName();
          File[] messageFiles = modulesArr[i].listFiles();
          if (messageFiles != null){
            int msgLen = messageFiles.length;
            for (int j=0; j<msgLen; j++){
              // Modules not found in exportMap fall back to "unknown", which has no trailing
              // slash, so their entries begin with "unknownweb/WEB-INF/config/".
              String pathPrefix1 = (String)exportMap.get(moduleName);
              if (pathPrefix1 == null){
                pathPrefix1 = "unknown";
              }
              // Example: module "roiwebui_module" and file Messages_de.properties give
              // "roiwebui/web/WEB-INF/config/messages/roiwebui_module/Messages_de.properties".
              String path = pathPrefix1+"web/WEB-INF/config/"+messageFiles[j].getPath().substring(exportPath.length());
              ZipEntry entry = new ZipEntry(path);
              entry.setTime(messageFiles[j].lastModified());
              zos.putNextEntry(entry);
              
              FileInputStream fis = null;
              try{
                fis = new FileInputStream(messageFiles[j]);
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = fis.read(buffer)) > 0){
                  zos.write(buffer, 0, read);
                }
              }
              finally{
                try{
                  fis.close();
                } catch (Exception e){}
              }              
              zos.closeEntry();             
            }
          }
        }
      }
    }
    // add the MetaDb XML for all languages
    ZipEntry entry = new ZipEntry("roiwebui/installation/xml/CreateMetaDbLanguages.xml");
    zos.putNextEntry(entry);
    zos.write(getMetaDbXmlForLanguages().getBytes());
    zos.closeEntry();
    zos.close();
    return "translation/"+zipFileName;
  }
  
  /**
   * Unpacks every file entry of the zip relative to the folder three levels above the server home.
   * Entry names such as "jboss/server/default/..." from exportJBossStructure therefore land back
   * under the server home when that home ends in the same three folders.
   */
  public void importJBossStructure(InputStream is) throws Exception{
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
    ZipEntry entry = null;
    while ((entry = zis.getNextEntry()) != null){      
      if (!entry.isDirectory()) {
        System.out.println("Unzipping: " + entry.getName());
        int size;
        byte[] buffer = new byte[2048];

        File f = new File(JBossPathUtil.getServerHomePath()).getParentFile().getParentFile().getParentFile();

        // The entry name is appended as given, so nested names create paths below f, and any ".."
        // parts are resolved by the canonical check below.
        File target = new File(f.getAbsolutePath()+"/"+entry.getName());
        // skip entries that would be written outside the installation folder
        if (!target.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
          continue;
        }
        // Parent folders are not created, so every folder named in an entry must already exist;
        // existing files are overwritten.
        FileOutputStream fos = new FileOutputStream(target);
        BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

        // ZipInputStream.read returns -1 at the end of the current entry, not at the end of the
        // whole zip.
        while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, size);
        }
        bos.flush();
        bos.close();
        fos.close();
      }
    }
    // Also closes the caller's stream, so the caller must not use it after import.
    zis.close();
    is.close();
  }
  
  /**
   * Writes each key of the template as "key=" with no value, copies comments and blank lines
   * verbatim, and ends every line with CRLF. Continuation lines are skipped, so "a=one\" followed
   * by "two" becomes just "a=".
   */
  private void copyFile(File file, File templateFile) throws Exception{    
    BufferedWriter writer = null;
    BufferedReader reader = null;
    try{
      writer = new BufferedWriter(new FileWriter(file));
      reader = new BufferedReader(new FileReader(templateFile));     
      
      String line = null;
      while ((line = reader.readLine()) != null){
        String buffer = null;    
        if (!line.trim().startsWith("#") && line.trim().length() != 0){
          int sep = line.indexOf('=');
          buffer = line.substring(0, sep+1)+"\r\n";         
          while (line != null && line.endsWith("\\")){
            line = reader.readLine();
          }
        } else{
          buffer = line+"\r\n";
        }
        writer.write(buffer);
        writer.flush();
      }
    } finally{
      // Either stream may still be null if opening failed; the resulting exception is swallowed
      // along with any close failure.
      try{writer.close();} catch (Exception e){}
      try{reader.close();} catch (Exception e){}
    }
  }
  
  /**
   * Builds one MetaDbPropertyEntryObject per language listed in MetaDb, using each language's
   * stored full name, or "" if that lookup fails. If MetaDb cannot be reached, only the intro and
   * outro are returned. Languages known only from message files are not included.
   */
  private String getMetaDbXmlForLanguages(){
    String xmlIntro = "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n"+
                      "<ObjectList>\n\n";
    String xmlOutro = "</ObjectList>";
    String xmlLanguage = "  <MetaDbPropertyEntryObject>\n"+
                         "    <Name>${LangShort}</Name>\n"+
                         "    <AddToFolder>/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages</AddToFolder>\n"+
                         "    <EntryDataType>1</EntryDataType>\n"+
                         "    <StringValue><![CDATA[${LangFull}]]></StringValue>\n"+
                         "    <NoErrorIfExist/>\n"+
                         "  </MetaDbPropertyEntryObject>\n\n";
    
    MetaDb metaDb = null;
    try{
      metaDb = sessionController.getMetaDbInstance();
    } catch (Throwable e) { }
    String[] metaDbLanguagesArr = null;
    try{
      // If getMetaDbInstance failed, metaDb is null here; the resulting exception is swallowed and
      // the array stays null.
      metaDbLanguagesArr = metaDb.listSimplePropertyEntry("MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages");
    } catch (Throwable e) { }
   
    StringBuffer xml = new StringBuffer();
    xml.append(xmlIntro);
    if (metaDbLanguagesArr != null){
      int langLen = metaDbLanguagesArr.length;
      for (int i=0; i<langLen; i++){
        String langShort = metaDbLanguagesArr[i];
        String langFull = "";
        try{
          langFull = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages/"+langShort)[0];
        } catch (Throwable e) { }
        // The pattern escapes '$', '{' and '}' so that the literal "${LangShort}" placeholder is
        // matched.
        String tmpXml = xmlLanguage.replaceAll("\\$\\{LangShort\\}", langShort);
        tmpXml = tmpXml.replaceAll("\\$\\{LangFull\\}", langFull);
        xml.append(tmpXml);
      }
    }
    xml.append(xmlOutro);
    return xml.toString();
  }
  
  /**
   * Returns the field itself, not a copy, so callers see the list that init filled, or null before
   * init.
   */
  public ArrayList getModulesList(){
    return modulesList;
  }
  
  public ArrayList getLanguagesList(){
    return languagesList;
  }
  
}
