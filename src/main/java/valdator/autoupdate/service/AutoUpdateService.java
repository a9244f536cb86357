/*
 * Runs database and configuration updates for a deployed server application at startup, then
 * patches the application's deployment descriptors. start() writes a marker file under the server
 * home and reads update descriptions from AutoUpdateSql.xml files, sorted by UpdateComparator. It
 * then checks each module's stored version in the versionobject table and runs the matching update
 * classes, each in its own transaction. Modules with no version row are deferred to a second pass.
 * Afterwards it gathers Settings snippets from module XML files and inserts them into
 * application.xml and web.xml. The three setters supply the property name, deploy directory and
 * JNDI name, and must be called before start(); fatal failures halt the JVM.
 */
package valdator.autoupdate.service;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateBean;
import valdator.autoupdate.common.UpdateComparator;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.autoupdate.common.UpdateXmlTools;
import valdator.autoupdate.common.VersionObjectBean;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.CustomStringHolder;
import valdator.commons.utils.ErrorHandler;
import valdator.commons.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AutoUpdateService implements AutoUpdateServiceMBean
{
   /**
    * Holds the name of a system property, not a path; start() looks the property up to find the
    * server home directory.
    */
   private String serverHomeEnv = null;
   /**
    * Appended to the server home with no separator added, so it must carry its own leading
    * separator.
    */
   private String deployDirectory = null;
   private String deployPath = null;
   /**
    * Three directory levels above the server home; passed to ErrorHandler to decide whether to
    * abort and where to report failures.
    */
   private String installPath = null;
   /**
    * Filled by loadUpdateConfiguration(), then replaced by the deferred list between the two
    * passes of start().
    */
   private Vector updateBeans = new Vector();
   /**
    * JNDI name of the DataSource that holds the versionobject table.
    */
   private String dbJNDIName = null;

   public void start()
   {
      System.out.println("---------- Starting Auto-Update Service -------------");

      ValdatorCoreStartDescLogger autoupdateLogger = new ValdatorCoreStartDescLogger();

      try
      {
         // marker file signalling that the server is starting
         String serverHome = System.getProperty(serverHomeEnv);
         // The marker is only written when the property is set, and any failure writing it is
         // ignored so startup goes on.
         if (serverHome != null && serverHome.length() > 0)
         {
            try
            {
               FileOutputStream fos = new FileOutputStream(serverHome + "/server.starting");
               fos.write("starting".getBytes());
               fos.close();
            }
            catch (Exception e)
            {
            }
         }

         autoupdateLogger.setLogIdent("AutoUpdate");
         autoupdateLogger.writeDescToFile("Beginning phase 1 of autoupdates...", "\n\n");

         installPath = serverHome + File.separator + ".." + File.separator + ".." + File.separator + "..";

         deployPath = serverHome + deployDirectory;
         System.out.println("DeployPath: " + deployPath);

         // Must run after deployPath is assigned, because it searches for update files beneath it.
         loadUpdateConfiguration();

         InitialContext ic = new InitialContext();
         DataSource ds = (DataSource) ic.lookup(dbJNDIName);
         // This single connection is shared by every update through dbTools and is closed only
         // after both passes.
         Connection conn = ds.getConnection();
         DatabaseTools dbTools = new DatabaseTools(conn);

         Vector phase2 = new Vector();

         int size = updateBeans.size();
         if (size == 0)
         {
            System.out.println("No Updates present");
         }

         // Pass 0 handles installed modules and defers the others; pass 1 handles the deferred
         // ones. The version row is queried again for each bean, so chains work. For example, a
         // module stored at "1.0" with beans "1.0"->"1.1" and "1.1"->"1.2" (in sorted order) gets
         // both in one start, because the first commit sets the row to "1.1" before the second
         // bean is checked.
         for (int phase = 0; phase < 2; phase++)
         {
            for (int i = 0; i != size; i++)
            {
               autoupdateLogger.writeDescToFile("Looking for autoupdates, please wait...", "");

               UpdateBean updateBean = (UpdateBean) updateBeans.elementAt(i);

               VersionObjectBean versionObject = getVersionObject(dbTools, updateBean.getModule());

               // Deferral happens only in pass 0. In pass 1 a module that still has no row falls
               // through to the branches below, so an earlier pass-1 update that inserted its row
               // lets later beans match.
               if (phase == 0 && versionObject == null)
               {
                  // This module is not installed. Wait with this module to phase 2
                  phase2.add(updateBean);
                  continue;
               }

               // Recurring beans run on every start, whatever the stored version, and never change
               // the version row. In pass 1 they run even for modules with no row.
               if (updateBean.getVersion().equalsIgnoreCase("Recurring"))
               {
                  System.out.println("-----------------------------------------------");
                  System.out.println("Performing recurring activity");
                  System.out.println("Module: " + updateBean.getModule());
                  System.out.println("Description: " + updateBean.getDescription());
                  System.out.println("");
                  System.out.println("UpdateClass: " + updateBean.getUpdateClass());
                  System.out.println("");

                  dbTools.beginTransaction();
                  try
                  {
                     // The update class is loaded by name and created through its no-argument
                     // constructor; it must implement UpdateModuleInterface or the cast throws.
                     UpdateModuleInterface updateModule = (UpdateModuleInterface) Class.forName(updateBean.getUpdateClass()).newInstance();

                     autoupdateLogger.writeDescToFile("Performing recurring valdator core autoupdates...", updateBean.getDescription());

                     updateModule.runUpdate(dbTools, deployPath);
                     dbTools.commitTransaction();
                  }
                  catch (Throwable t)
                  {
                     t.printStackTrace();
                     dbTools.abortTransaction();
                     if (ErrorHandler.abortOnAutoupdateFailure(installPath))
                     {
                        throw t;
                     }
                     else if (t instanceof Error)
                     {
                        throw t;
                     }
                  }
               }
               else if (versionObject != null && versionObject.getVersion().equals(updateBean.getVersion())
                  || versionObject == null && updateBean.getVersion().equalsIgnoreCase("NewVersion"))
               {
                  System.out.println("-----------------------------------------------");
                  System.out.println("Perform Update");
                  System.out.println("Module: " + updateBean.getModule());
                  System.out.println("Version: " + updateBean.getVersion());
                  System.out.println("Description: " + updateBean.getDescription());
                  System.out.println("");
                  System.out.println("Update to Version: " + updateBean.getUpdateToVersion());
                  System.out.println("UpdateClass: " + updateBean.getUpdateClass());
                  System.out.println("");

                  dbTools.beginTransaction();
                  try
                  {
                     UpdateModuleInterface updateModule = (UpdateModuleInterface) Class.forName(updateBean.getUpdateClass()).newInstance();

                     autoupdateLogger.writeDescToFile("Performing valdator core autoupdates...", updateBean.getDescription());

                     updateModule.runUpdate(dbTools, deployPath);

                     // The version bump shares the update's transaction, so the update and the new
                     // version commit or roll back together. A "NewVersion" run writes no row
                     // here; a later bean for that module matches only if the update itself
                     // created one.
                     if (versionObject != null)
                     {
                        updateVersionNumber(dbTools, versionObject, updateBean.getUpdateToVersion());
                     }
                     dbTools.commitTransaction();
                  }
                  catch (Throwable t)
                  {
                     t.printStackTrace();
                     dbTools.abortTransaction();
                     if (ErrorHandler.abortOnAutoupdateFailure(installPath))
                     {
                        throw t;
                     }
                     else if (t instanceof Error)
                     {
                        throw t;
                     }
                  }
               }
               else if (versionObject == null)
               {
                  System.out.println("Module: " + updateBean.getModule() + " is not installed");
               }
               System.out.println("");
            }

            // After pass 0 this leaves only the deferred beans for pass 1; pass 1 adds nothing, so
            // the reassignment afterwards has no effect.
            updateBeans = phase2;
            size = updateBeans.size();
         }

         // Closed before activation, which touches only files.
         conn.close();

         try
         {
            // activate application
            activateApplication();
         }
         catch (Exception e)
         {
            // An activation failure is reported with the flag set to true, and the JVM is then
            // halted.
            ErrorHandler.handleError(installPath, e, true);
            shutdown();
         }

         autoupdateLogger.writeDescToFile("Starting up valdator core main application...", "Please stand by, this could take a few seconds");

         System.out.println("Service Finished...");
      }
      catch (Throwable t)
      {
         // Any escalated throwable ends up here: it is reported with the flag false and the JVM is
         // halted. A failure while reporting is only printed.
         try
         {
            ErrorHandler.handleError(installPath, t, false);
         }
         catch (Exception e2)
         {
            e2.printStackTrace();
         }
         shutdown();
      }
   }

   /**
    * shutdown installation, something went definitely wrong
    */
   private void shutdown()
   {
      System.out.println("Shutting down!");
      // halt() skips shutdown hooks and finalization and ends the JVM at once with status 0.
      Runtime.getRuntime().halt(0);
   }

   /**
    * if db installation has been successful, parse for setting modifications and activate application
    * 
    * @throws Exception
    */
   private void activateApplication() throws Exception
   {
      // application.xml
      StringUtils stringUtils = new StringUtils();
      // Both descriptors are read fully into memory, changed in the holders, and written back once
      // at the end, even when no snippet was inserted.
      FileInputStream fisApplXml = new FileInputStream(deployPath + "/roi.ear/META-INF/application.xml");
      String sAppl = stringUtils.streamToString(fisApplXml);
      fisApplXml.close();

      // web.xml
      FileInputStream fisWebXml = new FileInputStream(deployPath + "/roi.ear/roiwebui.war/WEB-INF/web.xml");
      String sWeb = stringUtils.streamToString(fisWebXml);
      fisWebXml.close();

      // holders for token replacements
      CustomStringHolder applXmlHolder = new CustomStringHolder();
      applXmlHolder.setValue(sAppl);
      CustomStringHolder webXmlHolder = new CustomStringHolder();
      webXmlHolder.setValue(sWeb);

      // recursively activate applications
      File startDir = new File(deployPath + "/roi.ear/modules");
      if (startDir.exists())
      {
         actApplRec(startDir, applXmlHolder, webXmlHolder);
      }

      // write files
      FileOutputStream fosApplXml = new FileOutputStream(deployPath + "/roi.ear/META-INF/application.xml");
      fosApplXml.write(applXmlHolder.getValue().getBytes());
      fosApplXml.close();

      FileOutputStream fosWebXml = new FileOutputStream(deployPath + "/roi.ear/roiwebui.war/WEB-INF/web.xml");
      fosWebXml.write(webXmlHolder.getValue().getBytes());
      fosWebXml.close();
      
   }

   /**
    * recursive helper for installing tokens into main application config files
    * 
    * @param dir
    *           directory to search for module configs
    * @param applXmlHolder
    *           in/out holder for application.xml token replacements
    * @param webXmlHolder
    *           in/out holder for web.xml token replacements
    */
   private void actApplRec(File dir, CustomStringHolder applXmlHolder, CustomStringHolder webXmlHolder) throws Exception
   {
      // listFiles gives no fixed order, so when several snippets target the same marker, their
      // order in the output depends on the file system.
      File[] files = dir.listFiles();
      if (files != null)
      {
         for (int i = 0, len = files.length; i < len; i++)
         {
            // Any entry whose name ends in .xml is parsed as a file. Only other entries are
            // checked for being directories and descended into.
            if (files[i].getName().toLowerCase().endsWith(".xml"))
            {
               XMLUtils xmlUtils = new XMLUtils();
               Document xmlDocument = xmlUtils.parseXML(new InputStreamReader(new FileInputStream(files[i])));

               // Only direct children of the document are checked, so Settings must be the root
               // element to be applied.
               NodeList nodeList = xmlDocument.getChildNodes();
               for (int i1 = 0, len1 = nodeList.getLength(); i1 < len1; i1++)
               {
                  Node node = nodeList.item(i1);
                  if (node.getNodeName().equalsIgnoreCase("Settings"))
                  {
                     parseSettings(node, applXmlHolder, webXmlHolder);
                  }
               }
            }
            else if (files[i].isDirectory())
            {
               actApplRec(files[i], applXmlHolder, webXmlHolder);
            }
         }
      }
   }

   /**
    * helper for parsing settings for active replacement tokens, add tokens to replacement holders
    * 
    * @param node
    *           node to fetch settings sub nodes from
    * @param applXmlHolder
    *           in/out holder for application.xml token replacements
    * @param webXmlHolder
    *           in/out holder for web.xml token replacements
    * @throws Exception
    */
   private void parseSettings(Node node, CustomStringHolder applXmlHolder, CustomStringHolder webXmlHolder) throws Exception
   {
      // Children other than ApplicationSettings and WebSettings, including whitespace text nodes,
      // are ignored.
      NodeList nodeList = node.getChildNodes();
      for (int i1 = 0, len1 = nodeList.getLength(); i1 < len1; i1++)
      {
         Node subNode = nodeList.item(i1);
         if (subNode.getNodeName().equalsIgnoreCase("ApplicationSettings"))
         {
            parseApplicationSettings(subNode, applXmlHolder, webXmlHolder);
         }
         else if (subNode.getNodeName().equalsIgnoreCase("WebSettings"))
         {
            parseWebSettings(subNode, applXmlHolder, webXmlHolder);
         }
      }
   }

   /**
    * helper for parsing application settings, those relevant for application.xml (to be accessed from node ApplicationSettings)
    * 
    * @param node
    *           node to fetch application settings subnodes from
    * @param applXmlHolder
    *           in/out holder for application.xml token replacements
    * @param webXmlHolder
    *           in/out holder for web.xml token replacements
    */
   private void parseApplicationSettings(Node node, CustomStringHolder applXmlHolder, CustomStringHolder webXmlHolder) throws Exception
   {
      String code = null;
      String area = null;
      String identifier = null;

      NodeList nodeList = node.getChildNodes();
      for (int i1 = 0, len1 = nodeList.getLength(); i1 < len1; i1++)
      {
         Node subNode = nodeList.item(i1);
         if (subNode.getNodeName().equalsIgnoreCase("CustomLibs"))
         {
            code = this.getSubKey(subNode, "Code");
            identifier = this.getSubKey(subNode, "Identifier");
            area = "<!-- custom libs -->";
         }
         else if (subNode.getNodeName().equalsIgnoreCase("CustomEjbs"))
         {
            code = this.getSubKey(subNode, "Code");
            identifier = this.getSubKey(subNode, "Identifier");
            area = "<!-- custom ejbs -->";
         }
         else if (subNode.getNodeName().equalsIgnoreCase("CustomSars"))
         {
            code = this.getSubKey(subNode, "Code");
            identifier = this.getSubKey(subNode, "Identifier");
            area = "<!-- custom sars -->";
         }
         else if (subNode.getNodeName().equalsIgnoreCase("CustomWebs"))
         {
            code = this.getSubKey(subNode, "Code");
            identifier = this.getSubKey(subNode, "Identifier");
            area = "<!-- custom webs -->";
         }

         // Each recognised child that has both Code and Identifier inserts its snippet just before
         // the marker comment, keeping the marker for later inserts. For example, Code
         // "<module>x.jar</module>" and Identifier "x.jar" turn "<!-- custom libs -->" into
         // "<module>x.jar</module>\n\n<!-- custom libs -->\n". On the next start "x.jar" is
         // already present, so nothing changes.
         if (identifier != null && area != null && code != null)
         {
            code = code + "\n\n" + area + "\n";
            String sAppl = applXmlHolder.getValue();
            StringUtils stringUtils = new StringUtils();
            // The identifier check makes the insertion idempotent across restarts. Any occurrence
            // of the identifier text in the file, even inside another snippet, suppresses the
            // insert.
            if (sAppl.indexOf(identifier) == -1)
            {
               sAppl = stringUtils.strReplace(sAppl, area, code);
               System.out.println("========= Inserting =========");
               System.out.println("Area: " + area);
               System.out.println("Code: ");
               System.out.println(code);
               System.out.println("========= ======== =========\n");
            }
            applXmlHolder.setValue(sAppl);
            // The values are reset so one child's Code or Identifier cannot combine with the next
            // child's marker.
            code = null;
            area = null;
            identifier = null;
         }
      }
   }

   /**
    * helper for parsing settings relevant for web.xml (to be accessed from node WebSettings)
    * 
    * @param node
    *           node to fetch settings from
    * @param applXmlHolder
    *           in/out holder for replacement settings for application.xml
    * @param webXmlHolder
    *           in/out holder for replacement settings for web.xml
    */
   private void parseWebSettings(Node node, CustomStringHolder applXmlHolder, CustomStringHolder webXmlHolder) throws Exception
   {
      String identifier = null;
      String code = null;
      String area = null;

      NodeList nodeList = node.getChildNodes();
      for (int i1 = 0, len1 = nodeList.getLength(); i1 < len1; i1++)
      {
         Node subNode = nodeList.item(i1);
         // Handles web.xml the same way parseApplicationSettings handles application.xml, with
         // different marker comments.
         if (subNode.getNodeName().equalsIgnoreCase("CustomMods"))
         {
            code = this.getSubKey(subNode, "Code");
            identifier = this.getSubKey(subNode, "Identifier");
            area = "<!-- custom mods -->";
         }
         else if (subNode.getNodeName().equalsIgnoreCase("CustomServlet"))
         {
            code = this.getSubKey(subNode, "Code");
            identifier = this.getSubKey(subNode, "Identifier");
            area = "<!-- custom servlet -->";
         }
         else if (subNode.getNodeName().equalsIgnoreCase("CustomServletMapping"))
         {
            code = this.getSubKey(subNode, "Code");
            identifier = this.getSubKey(subNode, "Identifier");
            area = "<!-- custom servletmapping -->";
         }
         else if (subNode.getNodeName().equalsIgnoreCase("CustomTaglib"))
         {
            code = this.getSubKey(subNode, "Code");
            identifier = this.getSubKey(subNode, "Identifier");
            area = "<!-- custom taglib -->";
         }

         // The snippet is inserted before the marker only when the identifier text is not already
         // in web.xml; the marker stays in place for further inserts.
         if (identifier != null && area != null && code != null)
         {
            code = code + "\n\n" + area + "\n";
            String sWeb = webXmlHolder.getValue();
            StringUtils stringUtils = new StringUtils();
            if (sWeb.indexOf(identifier) == -1)
            {
               sWeb = stringUtils.strReplace(sWeb, area, code);
               System.out.println("========= Inserting =========");
               System.out.println("Area: " + area);
               System.out.println("Code: ");
               System.out.println(code);
               System.out.println("========= ======== =========\n");
            }
            webXmlHolder.setValue(sWeb);
            // Cleared after each complete entry so a following child that lacks Code or Identifier
            // cannot reuse these values.
            code = null;
            area = null;
            identifier = null;
         }
      }
   }

   /**
    * helper for fetching some sub node referenced by type
    * 
    * @param node
    *           node to get childnode from
    * @param type
    *           name of childnode to get
    * @return textvalue of node
    */
   private String getSubKey(Node node, String type) throws Exception
   {
      XMLUtils xmlUtils = new XMLUtils();
      String sRet = null;
      NodeList childs = node.getChildNodes();
      // The child name is matched case-insensitively and only the first match is used; the result
      // is null when no child matches.
      for (int i = 0, len = childs.getLength(); i < len; i++)
      {
         Node subNode = childs.item(i);
         if (subNode.getNodeName().equalsIgnoreCase(type))
         {
            sRet = xmlUtils.getValueFromNode(subNode);
            break;
         }
      }
      return sRet;
   }

   private void loadUpdateConfiguration() throws Exception
   {
      UpdateXmlTools xmlTools = new UpdateXmlTools();

      // Only files named AutoUpdateSql.xml under the autoupdateservice.sar modules directory are
      // collected.
      ArrayList updateFiles = xmlTools.getUpdateXMLs(deployPath + "/autoupdateservice.sar/modules/", "AutoUpdateSql.xml");
      updateBeans = xmlTools.parseUpdates(updateFiles);
      // The sort order decides the run order within each pass, and so whether one start can apply
      // chained version steps.
      Collections.sort(updateBeans, new UpdateComparator());
   }

   public void stop()
   {
      System.out.println("---------- Stopping Auto-Update Service -------------");
   }

   private VersionObjectBean getVersionObject(DatabaseTools dbTools, String moduleName) throws Exception
   {
      VersionObjectBean versionObject = null;

      Connection conn = dbTools.getConnection();
      // The module is matched on the Modul column; if several rows match, only the first is read,
      // and null means the module is not installed.
      PreparedStatement pstmt = conn.prepareStatement("select * from versionobject where Modul=?");
      pstmt.setString(1, moduleName);
      ResultSet rSet = pstmt.executeQuery();

      if (rSet.next())
      {
         versionObject = new VersionObjectBean();
         versionObject.setId(rSet.getLong("ID"));
         versionObject.setModuleName(rSet.getString("MODUL"));
         versionObject.setVersion(rSet.getString("VERSION"));
      }
      rSet.close();
      rSet = null;
      pstmt.close();
      pstmt = null;

      return versionObject;
   }

   private void updateVersionNumber(DatabaseTools dbTools, VersionObjectBean versionObject, String newVersion) throws Exception
   {
      Connection conn = dbTools.getConnection();
      // Runs on dbTools' connection inside the transaction start() has open, so it commits or
      // rolls back with the update that preceded it.
      PreparedStatement pstmt = conn.prepareStatement("update versionobject set VERSION=? where id=?");
      pstmt.setString(1, newVersion);
      pstmt.setLong(2, versionObject.getId());
      pstmt.executeUpdate();
   }

   /**
    * Takes a property name; start() resolves it through System.getProperty.
    */
   public void setServerHomeEnv(String serverHomeEnv)
   {
      this.serverHomeEnv = serverHomeEnv;
   }

   /**
    * Used as a suffix of the server home path, so it should start with a separator.
    */
   public void setDeployDirectory(String deployDirectory)
   {
      this.deployDirectory = deployDirectory;
   }

   public void setDbJNDIName(String dbJNDIName)
   {
      this.dbJNDIName = dbJNDIName;
   }
}
