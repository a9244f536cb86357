/*
 * Converts a local file to PDF through a document conversion service and opens the result.
 * handleCommand gets a MetaDb instance, and convertToPdf checks that a conversion service exists
 * for the file's extension and writes the PDF into a tmpPDF folder under the application
 * directory. On success callPdfViewer opens that file and the browser is redirected to the close
 * page; on failure it is redirected to an error message page instead.
 */
package valdator.clientexecute.client.plugins.system;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.clientexecute.client.beans.ClientExecuteCommands;
import valdator.clientexecute.client.beans.SessionCacheBean;
import valdator.clientexecute.client.common.ClientExecuteUtils;
import valdator.documentservice.client.common.DocumentServiceWSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;

/**
 * This class converts files to PDF and opens them.
 */
public class PDFHandler
{
  private SessionCacheBean sessionCacheBean = null;

  public PDFHandler(SessionCacheBean sessionCacheBean)
  {
    this.sessionCacheBean = sessionCacheBean;
  }

  public void handleCommand(String action,
                            Socket socket,
                            String redirectUrl,
                            Hashtable orgParameters,
                            ClientExecuteUtils clientExecuteUtils)
    throws Throwable
  {
    if (action.equals("pdf:openAsPDF"))
    {
      MetaDb metaDb = clientExecuteUtils.getMetaDbInstance(this.sessionCacheBean);
      Hashtable retParams = this.convertToPdf(metaDb, orgParameters);
      if (retParams.get("status").equals("ok"))
      {
        this.callPdfViewer((String) retParams.get("outputFile"));
        clientExecuteUtils.redirectMe(socket,
          redirectUrl + "/roiwebui/roiwebui_module/SSOClose.jsp" + "?noCache=" + System.currentTimeMillis());
      }
      else
      {
        clientExecuteUtils.redirectMe(socket,
          redirectUrl + "/roiwebui/roiwebui_module/ssoMessageAction.do"
            + "?message=valdator.roiwebui.sso.pdfconvert.ErrorMessage"
            + "&width=500&height=300"
            + "&noCache=" + System.currentTimeMillis());
      }
    }
  }

  public Hashtable convertToPdf(MetaDb metaDb, Hashtable parameters)
  {
    Hashtable params = new Hashtable();
    boolean bRet = false;
    try
    {
      DocumentServiceWSUtils dwsUtils = new DocumentServiceWSUtils(null, null, this.sessionCacheBean.getWsSessionId(), this.sessionCacheBean.getServer());
      Hashtable losParams = new Hashtable();
      String inputFile = (String) parameters.get("inputFile");

      // The extension is the text after the last dot and selects the service name: "report.docx"
      // gives "convertDOCX2PDF". A name with no dot uses the whole name.
      String ext = inputFile.substring(inputFile.lastIndexOf(".") + 1);
      bRet = dwsUtils.checkServiceAvailable(metaDb, "DEFAULTSERVER", "convert" + ext.toUpperCase() + "2PDF");

      /* { -- delete old instances of the pdf file -- } */
      File tmpDir = new File(this.sessionCacheBean.getAppDir() + "/tmpPDF");
      if (!tmpDir.exists())
        tmpDir.mkdirs();
      // Cleanup runs on every call, before the convertibility check is applied. Files in tmpPDF
      // not modified for more than 3,600,000 ms (one hour) are deleted.
      File oldInstances[] = tmpDir.listFiles();
      if (oldInstances != null)
      {
        int len = oldInstances.length;
        for (int i = 0; i < len; i++)
        {
          long lastModified = oldInstances[i].lastModified();

          // delete all instances, that are older than 60 minutes
          if (System.currentTimeMillis() - lastModified > 60 * 60 * 1000)
          {
            oldInstances[i].delete();
          }
        }
      }

      File file = new File(inputFile);
      // The output name is the cleaned file name, "_", the current time in milliseconds and
      // ".pdf", so "a&b.doc" gives "a_b.doc_<millis>.pdf". The time part keeps repeated
      // conversions of one file apart.
      File outFile = new File(tmpDir, this.toTempFileName(file.getName()) + "_" + new Date().getTime() + ".pdf");
      if (!bRet)
      {
        params.put("documentNotConvertable", "true");
        params.put("status", "error");
      }
      else
      {
        dwsUtils.convertFile(metaDb, "DEFAULTSERVER", "convert" + ext.toUpperCase() + "2PDF", new FileInputStream(file), file.length(), outFile);
        // Success is judged only by whether the output file exists after the conversion call.
        if (outFile.exists())
        {
          params.put("outputFile", outFile.getAbsolutePath());
          params.put("status", "ok");
        }
        else
        {
          params.put("documentNotConvertable", "true");
          params.put("status", "error");
        }
      }
    }
    catch (Throwable t)
    {
      params.put("status", "error");
      t.printStackTrace(System.err);
    }
    return params;
  }

  /**
   * Keeps letters, digits, '.', '-', '_' and spaces and replaces every other character with '_'.
   * The length never changes.
   */
  private String toTempFileName(String name)
  {
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ' ')
        sb.append(c);
      else
        sb.append('_');
    }
    return sb.toString();
  }

  /**
   * Runs "cmd /c" with the file path, so the Windows shell opens the PDF with the program
   * associated with its type.
   */
  public void callPdfViewer(String fileName)
    throws Throwable
  {
    ClientExecuteUtils ceUtils = new ClientExecuteUtils();
    ClientExecuteCommands[] execCommands = new ClientExecuteCommands[1];
    execCommands[0] = new ClientExecuteCommands();
    execCommands[0].setExecuteCommand("cmd");
    execCommands[0].setExecuteParameters(new String[] { "/c", "" + fileName });
    ceUtils.executeProgram(this.sessionCacheBean, execCommands);
  }
}
