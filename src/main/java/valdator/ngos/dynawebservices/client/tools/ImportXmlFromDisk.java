/*
 * A command-line tool that sends XML files, one by one, to a parse web service within a single
 * logged-in session. main collects file paths from the arguments, expanding list files, and hands
 * them to doImport. doImport logs in, starts a Timer that runs KeepAliveThread to ping the
 * session, and posts each file to the parse service. It stops at the first rejected file, then
 * cancels the timer and logs out. testIsConnected takes the same login and keep-alive path but
 * only sleeps for ten minutes.
 */
package valdator.ngos.dynawebservices.client.tools;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedRequestBean;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ImportXmlFromDisk
{
  /**
   * Delay and period in milliseconds for the keep-alive task: the first ping comes after 6
   * seconds, then one every 6 seconds.
   */
  private long ISCONNECTION_TIMER = 6000L;

  /**
   * Imports nothing; the paths array only decides whether anything runs at all.
   */
  public void testIsConnected(String username, String password, String url, int transactionTimeout, String[] xmlfullpaths)
      throws Throwable
  {
    if ((xmlfullpaths != null) && (xmlfullpaths.length > 0))
    {
      new StringUtils();

      System.err.println("Login to " + url);
      LoginRequestBean loginRequestBean = new LoginRequestBean();
      loginRequestBean.setUserName(username);
      loginRequestBean.setPassWord(password);

      DynaWebservicesCall wsCall = new DynaWebservicesCall(url);

      LoginResponseBean loginResponseBean = wsCall.login(null, loginRequestBean);

      // Without a successful login no timer is started and no logout is sent.
      if (loginResponseBean.getConnected())
      {
        ImportXmlFromDisk.KeepAliveThread kat = new ImportXmlFromDisk.KeepAliveThread(wsCall,
            loginResponseBean.getWsSessionId());
        Timer timer = new Timer();
        timer.schedule(kat, this.ISCONNECTION_TIMER, this.ISCONNECTION_TIMER);

        Thread.currentThread();
        // Blocks the caller for 600000 ms, which is 10 minutes, while the timer thread keeps
        // pinging the session.
        Thread.sleep(600000L);
        
        // The timer is cancelled before logout so that no ping is sent on a session that is
        // ending.
        timer.cancel();
        LogoutRequestBean logoutRequestBean = new LogoutRequestBean();
        wsCall.logout(loginResponseBean.getWsSessionId(), logoutRequestBean);
      }
      else
      {
        System.err.println("not connected to " + url);
      }
    }
  }

  /**
   * Files are sent in array order, each file's whole content as one string. Entries that are not
   * regular files are reported and skipped. The method does nothing when the array is null or
   * empty.
   */
  public void doImport(String username, String password, String url, String[] xmlfullpaths) throws Throwable
  {
    if ((xmlfullpaths != null) && (xmlfullpaths.length > 0))
    {
      StringUtils stringUtils = new StringUtils();

      System.err.println("Login to " + url);
      LoginRequestBean loginRequestBean = new LoginRequestBean();
      loginRequestBean.setUserName(username);
      loginRequestBean.setPassWord(password);

      DynaWebservicesCall wsCall = new DynaWebservicesCall(url);

      LoginResponseBean loginResponseBean = wsCall.login(null, loginRequestBean);

      if (loginResponseBean.getConnected())
      {
        ImportXmlFromDisk.KeepAliveThread kat = new ImportXmlFromDisk.KeepAliveThread(wsCall,
            loginResponseBean.getWsSessionId());
        Timer timer = new Timer();
        timer.schedule(kat, this.ISCONNECTION_TIMER, this.ISCONNECTION_TIMER);

        int len = xmlfullpaths.length;
        for (int i = 0; i < len; i++)
        {
          File f = new File(xmlfullpaths[i]);
          // isFile is false both for directories and for paths that do not exist, so both are
          // logged as "Directory not imported".
          if (f.isFile())
          {
            FileInputStream fis = new FileInputStream(f);
            String xml = stringUtils.streamToString(fis);
            fis.close();
            try
            {
              System.err.println("import :" + xmlfullpaths[i]);

              ParseXMLRequestBean parseXMLRequestBean = new ParseXMLRequestBean();
              parseXMLRequestBean.setInnerXML(xml);
              ParseXMLResponseBean parseXMLResponseBean = (ParseXMLResponseBean) wsCall.callStaticService(
                  loginResponseBean.getWsSessionId(), "NgOSParseXmlService", "parse", ParseXMLResponseBean.class,
                  parseXMLRequestBean);

              // A null error key means the server accepted the file.
              if (parseXMLResponseBean.getErrorKey() == null)
              {
                System.err.println("File imported : " + xmlfullpaths[i]);
              }
              else
              {
                String error = "ParseXMLResponseBean:\n\nLogError     : " + parseXMLResponseBean.getLogError() + "\n"
                    + "ErrorKey     : " + parseXMLResponseBean.getErrorKey() + "\n" + "";
                System.err.println("Error : " + error);
                // The error text is written next to the source file, so C:\x\a.xml gets
                // C:\x\a.xml.error.txt.
                writeErrorFile(xmlfullpaths[i], error);
                // the import stops at the first file the server rejects
                break;
              }
            }
            catch (Exception e)
            {
              e.printStackTrace(System.err);
              // The exception propagates to the caller; the timer.cancel and logout below are then
              // not reached.
              throw e;
            }
          }
          else
          {
            System.err.println("Directory not imported : " + xmlfullpaths[i]);
          }
        }
        // Reached both after the last file and after the break on a rejected file.
        timer.cancel();
        LogoutRequestBean logoutRequestBean = new LogoutRequestBean();
        wsCall.logout(loginResponseBean.getWsSessionId(), logoutRequestBean);
      }
      else
      {
        System.err.println("not connected to " + url);
      }
    }
  }

  /**
   * Uses the platform default charset and overwrites any earlier error file with the same name.
   */
  private void writeErrorFile(String fullpath, String error) throws Exception
  {
    fullpath = fullpath + ".error.txt";
    File f = new File(fullpath);
    FileOutputStream fos = new FileOutputStream(f);
    fos.write(error.getBytes());
    fos.close();
  }

  public static void main(String[] args)
  {
    int offset = 3;
    // The first three arguments are fixed (user, password, URL), so at least four are needed. With
    // three arguments, 3 < 4 prints the usage and main returns without System.exit.
    if (args.length < offset + 1)
    {
      System.err.println("Usage: ImportXmlFromDisk <UserName> <PassWord> url <xml-File 1> <xml-File 2> ...)>\n" + "Sample:\n"
          + "ImportXmlFromDisk roi roi https://roihost:443/dynawebservices/call "
          + "C:\\xmltoroi\\CreateFolder.xml C:\\xmltoroi\\CreateFile.xml\n" + "\n"
          + "Besonderheit:" + "Wenn ein File den Namen XMLIMPORT.IMP hat, werden die zu importierenden"
          + "Files aus diesem File herausgelesen\n" + "Mit # in der ersten Spalte kann eine Zeile auskommentiert werden");
    }
    else
    {
      try
      {
        String username = args[0];
        String password = args[1];
        String url = args[2];

        int len = args.length - offset;
        Vector filePaths = new Vector();
        for (int i = 0; i < len; i++)
        {
          String path = args[(i + offset)];
          // Any argument ending in XMLIMPORT.IMP is read as a list file. Each line not starting
          // with # is added as a path, in file order. An empty line is added too, and later fails
          // isFile, so it is logged as not imported.
          if (path.endsWith("XMLIMPORT.IMP"))
          {
            File f = new File(path);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            String line = null;
            while ((line = br.readLine()) != null)
              if (!line.startsWith("#")) filePaths.addElement(line);
          }
          else
          {
            filePaths.addElement(path);
          }
        }

        len = filePaths.size();
        // If every list file was empty or fully commented out, no login happens, yet the tool
        // still prints "import end" and exits with 0.
        if (len > 0)
        {
          String[] xmlfullpaths = new String[len];
          for (int i = 0; i < len; i++)
          {
            xmlfullpaths[i] = ((String) filePaths.elementAt(i));
            System.err.println("Import : " + xmlfullpaths[i]);
          }

          System.err.println("Starte import:");
          ImportXmlFromDisk importXmlFromDisk = new ImportXmlFromDisk();
          importXmlFromDisk.doImport(username, password, url, xmlfullpaths);
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace(System.err);
        // Any failure ends the process with status 1. System.exit also stops the Timer thread,
        // which is not a daemon thread and would otherwise keep the JVM alive.
        System.exit(1);
      }
      System.err.println("import end");
      // Status 0 is also reached after a server rejection, because doImport only breaks out of its
      // loop in that case.
      System.exit(0);
    }
  }

  /**
   * A TimerTask that calls isConnected for the session on each tick. Every error is swallowed,
   * because an exception escaping run would end the Timer thread and stop all later pings.
   */
  private class KeepAliveThread extends TimerTask
  {
    private DynaWebservicesCall wsCall = null;
    private String wsSessionId = null;

    public KeepAliveThread(DynaWebservicesCall wsCall, String wsSessionId)
    {
      this.wsCall = wsCall;
      this.wsSessionId = wsSessionId;
    }

    public void run()
    {
      try
      {
        this.wsCall.isConnected(this.wsSessionId, new IsConnectedRequestBean());
      }
      catch (Throwable e)
      {
      }
    }
  }
}
