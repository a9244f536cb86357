/*
 * Reads a semicolon-separated text file line by line and turns each line into a project-time
 * object created in a folder looked up by path, all inside one RoiTransactionHandler transaction.
 * The inner helper maps field positions to a fixed list of attribute names. It converts each
 * non-empty field by that attribute's format: plain text, a decimal number written with comma or
 * dot, or a dd.MM.yyyy date. It then gives the definition a fresh sequence id and a name built
 * from it. main logs in with the user name and password from the command line and hands the
 * SessionController to the constructor, which doImport then uses for the folder lookup, the
 * sequence ids and object creation.
 */
package valdator.desk4web.projecttime.importer;

import valdator.commons.string.StringUtils;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBeanDefinition;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeFolderClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;

public class ImportD4wProjectTime
{
  private SessionController sessionController                = null;

  public ImportD4wProjectTime(SessionController sessionController)
  {
    this.sessionController = sessionController;
  }

  /**
   * The folder is resolved first; an unknown path throws before the file is opened. Lines that
   * yield no attribute at all produce a null definition and are skipped, so blank lines in the
   * file are harmless.
   */
  public void doImport(String fileName, String projectFolderPath) throws Exception
  {
    D4wProjectTimeFolderClientBean ptf = (D4wProjectTimeFolderClientBean)sessionController
        .findGlobalObjectByPath(projectFolderPath);
    if (ptf != null)
    {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      if (in != null)
      {
        String line = null;
        ProjectTimeHelper pth = new ProjectTimeHelper();
        RoiTransactionHandler rth = null;
        try
        {
          // All lines share one transaction, and end() is only reached when every line succeeded.
          // An exception from any line, such as a bad number, is printed and not rethrown, so
          // doImport returns normally. Because rth is then still non-null, the finally block calls
          // abort().
          rth = new RoiTransactionHandler();
          rth.begin();
          while ((line = in.readLine()) != null)
          {
            D4wProjectTimeClientBeanDefinition def = pth.getD4wProjectTimeClientBeanDefinition(sessionController, line);
            if (def != null)
            {
              // Each definition is handed the target folder before it is created.
              def.setAddToFolderOption(ptf);
              sessionController.createGlobalObject(def);
            }
          }
          rth.end();
          rth = null;
        } catch (Exception e)
        {
          e.printStackTrace(System.err);
        } finally
        {
          if (rth != null)
          {
            try
            {
              rth.abort();
              rth = null;
            } catch (Exception e)
            {
            }
          }
        }
      } else
      {
        throw new Exception("File " + fileName + " not found");
      }
    } else
    {
      throw new Exception("Projectfolder " + projectFolderPath + " not found");
    }
  }

  private class ProjectTimeHelper
  {
    /**
     * Field order in a line follows this array: getStringFromPos is called with i + 1, so
     * requested position 1 is WORKMANCOMPANY and position 8 is WORKDATE. Any fields after the
     * thirteenth are never read.
     */
    private String[] allAttributes = { "WORKMANCOMPANY", "CUSTOMERNAME", "WORKCLASSIFICATION", "PROJECTNAME",
        "ACTIVITYTYPE", "PAYSCALE", "WORKSKILL", "WORKDATE", "WORKMAN", GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
        "HOURSOFWORK", "TRAVELTIME", "TRAVELRANGE"                                                           };
    /**
     * Maps each attribute name to STRING, DOUBLE or DATE; an attribute absent from this table
     * would be skipped in getD4wProjectTimeClientBeanDefinition.
     */
    private Hashtable      allFormats  = null;
    private StringUtils    su          = new StringUtils();
    private SimpleDateFormat sdf  = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Rebuilt at the start of every call, so it only ever holds the attributes of the line
     * currently being parsed.
     */
    private Hashtable      attributes  = null;

    public ProjectTimeHelper()
    {
      allFormats = new Hashtable();
      allFormats.put("WORKMANCOMPANY", "STRING");
      allFormats.put("CUSTOMERNAME", "STRING");
      allFormats.put("WORKCLASSIFICATION", "STRING");
      allFormats.put("PROJECTNAME", "STRING");
      allFormats.put("ACTIVITYTYPE", "STRING");
      allFormats.put("PAYSCALE", "STRING");
      allFormats.put("WORKSKILL", "STRING");
      allFormats.put("WORKDATE", "DATE");
      allFormats.put("WORKMAN", "STRING");
      allFormats.put(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "STRING");
      allFormats.put("HOURSOFWORK", "DOUBLE");
      allFormats.put("TRAVELTIME", "DOUBLE");
      allFormats.put("TRAVELRANGE", "DOUBLE");
    }

    private D4wProjectTimeClientBeanDefinition getD4wProjectTimeClientBeanDefinition(SessionController sessionController,
        String line) throws Exception
    {
      D4wProjectTimeClientBeanDefinition def = null;
      attributes = new Hashtable();
      int len = allAttributes.length;
      for (int i = 0; i < len; i++)
      {
        String value = su.getStringFromPos(line, ";", i + 1);
        if (value != null)
        {
          // Surrounding blanks and then double quotes are removed by StringUtils.strTrim. A field
          // that is empty afterwards leaves its attribute unset instead of storing an empty value.
          value = su.strTrim(value, " ");
          value = su.strTrim(value, "\"");
          if (value.length() > 0)
          {
            String format = (String) allFormats.get(allAttributes[i]);
            if (format != null)
            {
              Object o = null;
              if (format.equalsIgnoreCase("STRING"))
              {
                o = value;
              } else if (format.equalsIgnoreCase("DOUBLE"))
              {
                // Commas become dots so a value like 7,5 parses as 7.5. A value such as 1.234,5
                // becomes 1.234.5, and new Double throws NumberFormatException, which aborts the
                // whole import.
                value = su.strReplace(value, ",",".");
                System.err.println(value);
                Double d = new Double(value);
                o = d;
              } else if (format.equalsIgnoreCase("DATE"))
              {
                // SimpleDateFormat is lenient by default, so day or month values out of range roll
                // over instead of failing; text not matching dd.MM.yyyy throws and aborts the
                // import.
                o = sdf.parse(value);
              }
              if (o != null)
              {
                AttributeValue av = AttributeValue.newAttributeValueObject(o);
                attributes.put(allAttributes[i], av);
              }
            }
          }
        }
      }
      // A definition is only built when at least one attribute was filled; otherwise null is
      // returned and doImport skips the line.
      len = attributes.size();
      if (len > 0)
      {
        def = new D4wProjectTimeClientBeanDefinition(sessionController);
        Enumeration keys = attributes.keys();
        while (keys.hasMoreElements())
        {
          String key = (String) keys.nextElement();
          AttributeValue av = (AttributeValue) attributes.get(key);
          def.setAttribute(key, av);
        }
        // The same sequence id serves as object id and inside the name, so id 42 gives
        // CLASS_NAME_42.txt with the bean's class name prefix.
        Long id = sessionController.getSequenceId();
        def.setId(id);
        String name = D4wProjectTimeClientBean.CLASS_NAME + "_" + id + ".txt";
        def.setName(name);
      }
      return def;
    }
  }

  /**
   * Needs at least four arguments: user name, password, import file and folder path. A folder path
   * containing spaces, like the one in the usage sample, must be passed as a single quoted
   * argument because only args[3] is read.
   */
  public static void main(String[] args)
  {
    if (args != null && args.length >= 4)
    {
      try
      {
        CredentialObject credential = new CredentialObject();
        credential.setUserName(args[0]);
        credential.setPassWord(args[1]);
        credential.setModulInfo("ImportD4wProjectTime");
        SessionController sessionController = SessionController.connect(credential);
        ImportD4wProjectTime importD4wProjectTime = new ImportD4wProjectTime(sessionController);
        importD4wProjectTime.doImport(args[2], args[3]);
      } catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
      // Printed whether the import succeeded or its exception was caught above.
      System.err.println("Programm ende");
    } else
      System.err
          .println("Usage : ImportD4wProjectTime UserName Password ImportFile ProjectFolderPath\n" + " Sample : ImportD4wProjectTime <UserName> <Password> c:\\import.csv /valdator/roi/Files/d4wdemo/Entwicklung/Projektzeiten Kunde A");
  }
}
