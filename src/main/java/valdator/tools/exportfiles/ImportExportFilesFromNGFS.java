package valdator.tools.exportfiles;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;

/**
 * ImportExportFilesFromNGFS does export data from an NG FileSystem 
 * and backup its ACL-Mapping, too.
 * 
 */
public class ImportExportFilesFromNGFS {

  private SessionController sessionController = null;
  /**
   * Maps every path, relative to the start folder, under which an already exported object appears
   * to the path it was first exported under. A later hit becomes a link instead of a second copy.
   */
  private Hashtable donePaths = null;
  private ArrayList linkPaths = null;
  private ArrayList attributes = null;
  private String startPath = null;
  /**
   * Filled only by readXMLSettings from settings/attributes.xml; importedLinks is filled from
   * settings/links.xml.
   */
  private Hashtable importedAttrs = null;
  private ArrayList importedLinks = null;
  /**
   * Filter passed to getItemsObjectsOnly during export; stays null when the property cannot be
   * read in init.
   */
  private String[] allowedObjects = null;

  private StringBuffer log = null;
  private StringBuffer error = null;

  /**
   * main routine, runs an import
   * 
   * @param args Username, Password, NgFS-Startpath, Zip file
   */
  public static void main(String[] args) {

    ImportExportFilesFromNGFS main = null;
    try {
      // Exactly four arguments are accepted, and this entry point always runs an import, never an
      // export.
      if (args.length == 4) {
        main = new ImportExportFilesFromNGFS();
        main.init(args[0], args[1]);
        main.doImport(args[2], args[3]);
      } else {
        System.out.println("Usage: valdator.tools.exportfiles.ExportFilesFromRoi UserName Password ngFS-Directory Destination-JAR-File");
      }
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }

    // Errors while disconnecting are swallowed, so "Finished." is printed and the process exits in
    // every case.
    try {
      main.disconnect();
    } catch (Exception e2) {
    }

    System.out.println("Finished.");
    // The exit status is 0 whether or not the import succeeded; failures show up only on stderr.
    System.exit(0);

  }

  /**
   * disconnects the user from fs connection
   * 
   * @throws Exception any (connection) Exception
   */
  private void disconnect() throws Exception {
    sessionController.disconnect();
  }

  /**
   * inits the connection 
   * @param userName the user
   * @param password the password
   * @throws Exception any connection exception
   */

  public void init(String userName, String password) throws Exception {
    donePaths = new Hashtable();
    linkPaths = new ArrayList();
    attributes = new ArrayList();
    log = new StringBuffer();
    error = new StringBuffer();

    CredentialObject credential = new CredentialObject();
    System.err.println("Username: " + userName);
    credential.setPassWord(password);
    credential.setUserName(userName);
    credential.setModulInfo("ExportFilesFromNGFS");

    // The connect exception is kept so it can be rethrown after the error has been logged.
    Exception ge = null;
    try {
      sessionController = SessionController.connect(credential);
    } catch (Exception e) {
      ge = e;
    }

    if (sessionController != null) {
      // all sucess
      try {
        // Any Throwable here is swallowed; the connection still counts as successful and
        // allowedObjects keeps its previous value.
        MetaDb metaDb = sessionController.getMetaDbInstance();
        allowedObjects = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/AllowedObjects");
      } catch (Throwable t) {
      }
      return;
    } else {
      error("Could not connect, user/password wrong");
    }
    throw ge;
  }

  /**
   * just an export 
   * @param ngfsDir the start directory
   * @param zipFile the output zip file
   * @throws Exception any export exception
   */
  public void doExport(String ngfsDir, String zipFile) throws Exception {

    // end() is reached only when everything succeeded. rth is then nulled, so the finally block
    // aborts only on failure.
    RoiTransactionHandler rth = new RoiTransactionHandler();
    rth.begin();
    try {

      // search startfolder
      FolderObjectClientBean startFolder = null;
      try {
        startFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(ngfsDir);
      } catch (Exception e) {
        error("Startfolder not found: " + ngfsDir);
        throw e;
      }
      if (startFolder == null) {
        String msg = "Startfolder not found: " + ngfsDir;
        error(msg);
        throw new Exception(msg);
      }
      // Must be set before doRecExport, which cuts this prefix off folder paths to make them
      // relative.
      startPath = ngfsDir;

      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
      // Starting with "" makes every relative path begin with "/", e.g. "/docs/a.txt", giving the
      // entry "data/docs/a.txt".
      doRecExport(startFolder, out, "", "");

      // now create the attributes xml
      String attrXML = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n";
      attrXML += "<Attributes>\n";
      int len = attributes.size();
      for (int i = 0; i < len; i++) {
        AttributeBean attrBean = (AttributeBean) attributes.get(i);
        attrXML += attrBean.getXml();
      }
      attrXML += "</Attributes>";
      // attrXML is done!
      saveXml(attrXML, "attributes.xml", out);

      // now create the links xml
      String linksXML = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n";
      linksXML += "<Links>\n";
      len = linkPaths.size();
      for (int i = 0; i < len; i++) {
        LinkPathBean linkBean = (LinkPathBean) linkPaths.get(i);
        linksXML += linkBean.getXml();
      }
      linksXML += "</Links>";
      saveXml(linksXML, "links.xml", out);

      String mapXML = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n";
      mapXML += "<ACLMapping>\n";

      // A single mapping entry; pattern and mapTo are comma-separated lists that are paired by
      // position at import.
      ACLMappingBean aclMB1 = new ACLMappingBean();
      aclMB1.setMapTo("_SEARCH1_,_SEARCH2_");
      aclMB1.setPattern("_REPLTO1_,REPLTO2_");

      mapXML += aclMB1.getXml();

      mapXML += "</ACLMapping>";
      saveXml(mapXML, "aclmapping.xml", out);

      out.close();
      rth.end();
      rth = null;
    } finally {
      if (rth != null) {
        rth.abort();
        rth = null;
      }
    }
  }

  /**
   * append a new log message to the local log.
   * 
   * @param msg the message to add
   */
  private void log(String msg) {
    log.append(msg + "\n");
    System.err.println(msg);
  }

  /**
   * append a error log message to the local error log.
   * 
   * @param msg the message to add
   */
  private void error(String msg) {
    error.append(msg + "\n");
    System.err.println(msg);
  }

  /**
   * an import from a zip file...
   * does not overwrite newer data, but does set links / flags / acl again always.
   * 
   * @param ngfsDir the start folder for import
   * @param zipFile the zipfile name.
   * @throws Exception any import exception.
   */
  public void doImport(String ngfsDir, String zipFile) throws Exception {
    // Same transaction rule as doExport: abort in finally unless end() was reached.
    RoiTransactionHandler rth = new RoiTransactionHandler();
    rth.begin();
    try {

      // search startfolder
      FolderObjectClientBean startFolder = null;
      try {
        startFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(ngfsDir);
      } catch (Exception e) {
        error("Startfolder not found: " + ngfsDir);
        throw e;
      }
      if (startFolder == null) {
        String msg = "Startfolder not found: " + ngfsDir;
        error(msg);
        throw new Exception(msg);
      }
      startPath = ngfsDir;

      // read XML from zip
      ZipInputStream zis = null;
      try {
        zis = new ZipInputStream(new FileInputStream(zipFile));
      } catch (Exception e) {
        error("ZIP File not found: " + zipFile);
        throw e;
      }

      // The first pass only collects the settings, because export writes them at the end of the
      // zip and the import needs them first.
      try {
        readXMLSettings(zis);
      } catch (Exception e) {
        error("Error parsing xml-settings in zip");
        throw e;
      }
      zis.close();

      // again for import
      zis = new ZipInputStream(new FileInputStream(zipFile));
      // The wrapper lets the content consumer close its stream without closing the archive;
      // closeForced closes it afterwards.
      ZipInputStreamWrapper wrapper = new ZipInputStreamWrapper(zis);

      // import all data
      importStructure(startFolder, wrapper);
      // close the underlying zip stream
      wrapper.closeForced();

      rth.end();
      rth = null;
    } finally {
      if (rth != null) {
        rth.abort();
        rth = null;
      }
    }
  }

  /**
   * read all relevant
   * 1.) acl mapping - to replace all needless roi strings
   * 2.) attributes - to update acl-name and flags
   * 3.) links - to set all the correct folder's new items
   * @param zis the openend zip stream
   * @throws Exception any exception during zip reading
   */
  private void readXMLSettings(ZipInputStream zis) throws Exception {
    ZipEntry zipEntry = null;
    XMLUtils xmlUtils = new XMLUtils();
    ArrayList aclMappings = null;
    // first all well hidden settings
    while ((zipEntry = zis.getNextEntry()) != null) {
      String path = zipEntry.getName();
      // Only entries under "settings/" are read, with case-insensitive names. Other entries are
      // skipped, and a repeated name overwrites the earlier result.
      if (path.startsWith("settings/")) {
        path = path.substring("settings/".length());
        if (path.equalsIgnoreCase("attributes.xml")) {
          String xml = readFullString(zis);
          Document xmlDoc = xmlUtils.parseXML(xml);
          importedAttrs = AttributeBean.parse(xmlDoc);
        } else if (path.equalsIgnoreCase("links.xml")) {
          String xml = readFullString(zis);
          Document xmlDoc = xmlUtils.parseXML(xml);
          importedLinks = LinkPathBean.parse(xmlDoc);
        } else if (path.equalsIgnoreCase("aclmapping.xml")) {
          String xml = readFullString(zis);
          Document xmlDoc = xmlUtils.parseXML(xml);
          aclMappings = ACLMappingBean.parse(xmlDoc);
        }
      }
    }

    // now check all settings in attributes and maybe set acl...
    log("---------------- ACLMap -------------------");
    int len = aclMappings.size();
    for (int i = 0; i < len; i++) {
      ACLMappingBean aclMB = (ACLMappingBean) aclMappings.get(i);
      // The i-th pattern is replaced by the i-th mapTo value. replaceAll treats each pattern as a
      // regular expression, and every step sees the result of the previous one. E.g. patterns
      // "A,B" with mapTo "X,Y" turn "A_B" into "X_Y".
      String[] pats = aclMB.getPattern().split(",");
      String[] reps = aclMB.getMapTo().split(",");

      // search all acl names
      Enumeration enumer = importedAttrs.elements();
      while (enumer.hasMoreElements()) {
        AttributeBean attrB = (AttributeBean) enumer.nextElement();
        String aclName = attrB.getAclName();
        String orgName = aclName;
        int len1 = pats.length;
        for (int i1 = 0; i1 < len1; i1++) {
          // search and replace the patterns
          aclName = aclName.replaceAll(pats[i1], reps[i1]);
        }
        // Only ACL names that actually changed are logged and written back.
        if (!aclName.equals(orgName)) {
          log(orgName + " -> " + aclName);
          attrB.setAclName(aclName);
        }
      } // while attrs

    } // aclmaps

  }

  /**
   * reads from a stream the really all content into a String
   *  
   * @param is the open stream
   * @return content of steam
   * @throws Exception any read exception (such like inputstream exception)
   */
  private String readFullString(InputStream is) throws Exception {
    StringUtils su = new StringUtils();
    return su.streamToString(is);
  }

  /**
   * imports the structure
   * 
   * @param folder startfolder
   * @param zis the opened zip
   * @throws Exception any exception during import...
   */
  private void importStructure(FolderObjectClientBean folder, ZipInputStreamWrapper zis) throws Exception {
    ZipEntry zipEntry = null;
    // first create all objects - only based on path name
    RoiFileSystem rfs = new RoiFileSystem(sessionController);
    log("---------------- Import -------------------");
    while ((zipEntry = zis.getNextEntry()) != null) {
      String path = zipEntry.getName();
      // Export writes "data" + "/a/b.txt", so cutting "data/" leaves the relative path "a/b.txt".
      if (path.startsWith("data")) {
        path = path.substring("data/".length());
        // Entries with a ".." segment are rejected before any lookup or folder creation.
        if (!staysBelowStart(path)) {
          error("Skipping entry outside of start folder: " + zipEntry.getName());
          continue;
        }

        GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath(folder, path);
        boolean update = false;
        FolderObjectClientBean destFolder = null;
        if (gocb != null) {
          // An existing object is replaced only when the zip entry is strictly newer. Equal or
          // older entries, and existing folders, are left untouched.
          if (gocb.getLastModifyDate().getTime() < zipEntry.getTime()) {
            // update !!
            log("Updating: " + path);
            update = true;
          }
        } else {
          // Missing folders are created along the full path; for a file only its parent chain is
          // created.
          if (zipEntry.isDirectory()) {
            destFolder = rfs.createFullpath(path, folder, null);
          } else {
            // A top-level file has no "/", so destFolder stays null and the start folder is used
            // further down.
            if (path.indexOf("/") != -1) {
              String parentPath = path.substring(0, path.lastIndexOf("/"));
              destFolder = rfs.createFullpath(parentPath, folder, null);
            }
          }
        }
        // new file or outdated existing file
        if (!zipEntry.isDirectory() && ((gocb == null) || update)) {
          String name = path;
          if (name.indexOf("/") != -1) {
            name = name.substring(name.lastIndexOf("/") + 1);
          }

          FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
          if ((gocb != null) && update) {
            fosf.setGlobalObject(gocb);
          } else {
            if (destFolder == null) {
              destFolder = folder;
            }
            fosf.setDestinationFolder(destFolder);
          }

          fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
          // The wrapper is positioned on the current entry, so reading stops at the end of that
          // entry.
          fosf.setContentStream(zis);

          if (update) {
            log("Updated: " + path);
            fosf.update();
          } else {
            log("Created: " + path);
            fosf.create();
          }
        }
      }
    }

    // now create all links
    log("---------------- Links -------------------");
    if (importedLinks != null) {
      int len = importedLinks.size();
      for (int i = 0; i < len; i++) {
        LinkPathBean lpb = (LinkPathBean) importedLinks.get(i);
        if (!staysBelowStart(lpb.getSourcePath()) || !staysBelowStart(lpb.getDestPath())) {
          error("Skipping link outside of start folder: " + lpb.getSourcePath() + " -> " + lpb.getDestPath());
          continue;
        }
        GlobalObjectClientBean sourceObj = sessionController.findGlobalObjectByPath(folder, lpb.getSourcePath());
        // the destination path ends with the item name, so the link goes into its parent folder
        String destPath = lpb.getDestPath();
        int cut = destPath.lastIndexOf("/");
        FolderObjectClientBean destFolder = folder;
        if (cut > 0) {
          destFolder = rfs.createFullpath(destPath.substring(0, cut), folder, null);
        }
        
        //check if this folder contains already the object...
        if (destFolder.getItem(sourceObj.getName()) == null) {
          log("Adding: " + sourceObj.getAnyFolderPath() +
              " to " + destFolder.getAnyFolderPath());
          destFolder.addItem(sourceObj);  
        }
      }
    }

    // and now all acls
    log("----------------  ATTR  -------------------");
    Enumeration enumer = importedAttrs.elements();
    while (enumer.hasMoreElements()) {
      AttributeBean attrB = (AttributeBean) enumer.nextElement();
      String path = attrB.getPath();
      String aclName = attrB.getAclName();
      if (!staysBelowStart(path)) {
        error("Skipping attributes outside of start folder: " + path);
        continue;
      }
      GlobalObjectClientBean obj = sessionController.findGlobalObjectByPath(folder, path);
      if (obj != null) {
        // check acl first!
        if (!obj.getAcl().getName().equalsIgnoreCase(aclName)) {
          // find acl
          AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);
          if (acl != null) {
            log("SetAcl: " + obj.getAnyFolderPath() +
                " to " + acl.getName());
            obj.setAcl(acl);
          } else {
            log("ACL not found: " + aclName);
          }
        }
        // and flags
        if (obj.getFlags() != attrB.getFlags()) {
          obj.setFlags(attrB.getFlags());
        }
      }
    }
  }

  /**
   * checks that a relative path contains no parent folder segment
   * 
   * @param relPath the relative path, may be null
   * @return true if the path does not leave the start folder
   */
  private static boolean staysBelowStart(String relPath) {
    // A null path counts as staying below the start folder. Backslashes are normalised and
    // segments trimmed, so "a/../b", "a\..\b" and "a/ .. /b" all return false.
    if (relPath == null) {
      return true;
    }
    String[] parts = relPath.replace('\\', '/').split("/");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].trim().equals("..")) {
        return false;
      }
    }
    return true;
  }

  /**
   * saves xml with given content and name into zip outputstream
   * 
   * @param xml the whole xml String
   * @param name the name as filepath
   * @param out the outputstream
   * @throws Exception any exception during writing
   */
  private void saveXml(String xml, String name, ZipOutputStream out) throws Exception {
    // The "settings/" prefix is what readXMLSettings strips before matching the file name.
    ZipEntry z = new ZipEntry("settings/" + name);
    out.putNextEntry(z);
    new StringUtils();
    // Encoded as ISO-8859-15 to match the encoding declared in the XML header.
    out.write(xml.getBytes("ISO-8859-15"));
    out.closeEntry();
  }

  /**
   * executes the recursive export
   * 
   * @param folder the actual folder
   * @param out the stream
   * @param actRelPath the actual relative path
   * @param actACL the acl of the folder to export, too
   * @throws Exception any io exception
   */
  private void doRecExport(FolderObjectClientBean folder, ZipOutputStream out, String actRelPath, String actACL) throws Exception {

    // Only object types listed in allowedObjects are returned; a null result exports nothing for
    // this folder.
    GlobalObjectClientBean[] items = folder.getItemsObjectsOnly(allowedObjects);
    if (items != null) {
      int len = items.length;
      for (int i = 0; i < len; i++) {
        // actRelPath is "" at the start folder, so e.g. "/docs" + "/a.txt" gives "/docs/a.txt".
        String path = actRelPath + "/" + items[i].getName();
        // acl of the current item
        String nextACL = items[i].getAcl().getName();

        // already exported under another path: only remember the link
        if (donePaths.containsKey(path)) {
          String sourcePath = (String) donePaths.get(path);
          LinkPathBean lpb = new LinkPathBean();
          lpb.setDestPath(path);
          lpb.setSourcePath(sourcePath);
          linkPaths.add(lpb);
        } else {
          // write attributes with acl and path
          AttributeBean attrBean = new AttributeBean();
          attrBean.setAclName(nextACL);
          attrBean.setPath(path);
          attrBean.setFlags(items[i].getFlags());
          attributes.add(attrBean);

          // Each folder path under startPath is registered relative to it. E.g. startPath "/root"
          // and "/root/x/a.txt" give the key "/x/a.txt".
          String[] allFolders = items[i].getAllFolderPath();
          if (allFolders != null) {
            int lenF = allFolders.length;
            for (int f = 0; f < lenF; f++) {
              if (allFolders[f].startsWith(startPath)) {
                String aRelPath = allFolders[f].substring(startPath.length());
                donePaths.put(aRelPath, path);
              }
            }
          }

          // write contenZips
          if (items[i] instanceof ContentInterface) {
            log("Exporting: " + path);
            ContentInterface contInt = (ContentInterface) items[i];
            ZipEntry z = new ZipEntry("data" + path);
            z.setTime(items[i].getLastModifyDate().getTime());
            byte flags = (byte) (items[i].getFlags() & 0x7F);
            out.putNextEntry(z);
            // copy stream...
            InputStream is = contInt.getContentStream();
            int amount = 512 * 1024;
            byte[] buffer = new byte[amount];
            int read;
            while ((read = is.read(buffer, 0, amount)) >= 0) {
              out.write(buffer, 0, read);
            }
            out.closeEntry();
            is.close();
          } else {
            log("Exporting: " + path);
            // create an "invisible" content for now including folders to support empty folders
            ZipEntry z = new ZipEntry("data" + path + "/");
            z.setTime(items[i].getLastModifyDate().getTime());
            out.putNextEntry(z);
            out.closeEntry();
          }

          // check if folder
          if (items[i].getIsFolder()) {
            doRecExport((FolderObjectClientBean) items[i], out, path, nextACL);
          }
        }
      }
    }
  }

  public StringBuffer getLog() {
    return log;
  }

  public void setLog(StringBuffer log) {
    this.log = log;
  }

  public StringBuffer getError() {
    return error;
  }

  public void setError(StringBuffer error) {
    this.error = error;
  }

}
