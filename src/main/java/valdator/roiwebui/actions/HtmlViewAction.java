/*
 * Shows a stored content object as HTML. It takes the first id from the form's comma-separated
 * list, looks the object up through the session controller and has the document service convert
 * its content into a temporary file. The conversion is to HTML, or to plain text when no HTML
 * conversion service is available. Inside one transaction, the output is unpacked as a ZIP into a
 * new expiring folder under the user's tmp folder, or stored whole as index.html when it holds no
 * entries. The id of the HTML file is put on the form before forwarding to the viewer, and the
 * no-access page is shown when no such file was produced.
 */
package valdator.roiwebui.actions;

import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.actionforms.HtmlViewActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.EditMaskNoAccessActionForm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HtmlViewAction extends Action {

  public org.apache.struts.action.ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {

    RoiTransactionHandler transactionHandler = null;
    InputStream is = null;
    try {

      org.apache.struts.action.ActionForward af = null;
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward is returned unchanged, so only a null result lets the request go on.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);

      if (actionForward == null) {

        /** get the form given by browser */
        HtmlViewActionForm actionForm = (HtmlViewActionForm) form;

        String forwardId = null;
        SessionController sessionController = login.getSessionController();

        // Only the first token is used and any further ids are ignored. An empty id list makes
        // nextElement throw, which ends on the error page.
        StringTokenizer tokenizer = new StringTokenizer(actionForm.getObjectIds(), ",");
        String objectId = tokenizer.nextElement().toString();
        ContentInterface contentObject = null;
        // Any lookup failure, such as a non-numeric id making new Long throw, is swallowed. It
        // leaves contentObject null and so leads to the no-access page rather than the error page.
        try {
          GlobalObjectClientBean globalObject = null;
          globalObject = sessionController.getGlobalObjectById(new Long(objectId));

          if (globalObject instanceof ContentInterface) {
            contentObject = (ContentInterface) globalObject;
          }
        }
        catch (Exception any) {
          // Ignore
        }
        if (contentObject != null) {
          FormatObjectClientBean format = contentObject.getFormat();
          String extension = format.getExtension();
          File tempFile = TempFile.createTempFile(2000000);

          // convert the file to a filetype the given formats and file object have
          DocumentServiceWSUtils documentService = new DocumentServiceWSUtils();

          try {
            // The service name is built from the upper-cased extension, so an extension of "doc"
            // asks for "convertDOC2HTML" and falls back to "convertDOC2TXT".
            boolean isAvail = documentService.checkServiceAvailable(sessionController.getMetaDbInstance(), documentService.getDefaultServer(), "convert" + extension.toUpperCase() + "2HTML");
            if (isAvail) {
              documentService.convertFile(sessionController.getMetaDbInstance(), documentService.getDefaultServer(), "convert" + extension.toUpperCase() + "2HTML", contentObject.getContentStream(), contentObject.getContentSize(), tempFile);
            }
            else {
              documentService.convertFile(sessionController.getMetaDbInstance(), documentService.getDefaultServer(), "convert" + extension.toUpperCase() + "2TXT", contentObject.getContentStream(), contentObject.getContentSize(), tempFile);
            }
          }
          catch(Throwable to) {
            to.printStackTrace(System.err);
            throw new Exception("document could not be converted");
          }

          // When the converter left no file, forwardId stays null and the no-access page follows.
          if (tempFile.exists()) {
            is = new FileInputStream(tempFile);

            /* create the folder to import the ZIP file in */
            transactionHandler = new RoiTransactionHandler();
            // Everything from here to end() runs in this transaction. If any step throws before
            // transactionHandler is set to null, the finally block aborts it and the created
            // folder and files are rolled back with it.
            transactionHandler.begin();

            FolderObjectClientBean tmpUserFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/home/" + sessionController.getLoginUser().getName() + "/tmp");
            String tmpFolderName = "TempHTMLViewFolder_"+sessionController.getSessionId()+"_$$ID$$";

            // First create a Folder for temporary Files
            FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(sessionController);
            folderSessionFacade.setWithTransaction(true);
            folderSessionFacade.setNameWithId(true);
            folderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, tmpFolderName);
            // The folder expires 6,000,000 ms, that is 100 minutes, after creation.
            folderSessionFacade.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new java.util.Date(System.currentTimeMillis()+6000000));
            folderSessionFacade.setClassnameFromDestinationFolder(true);
            folderSessionFacade.setDestinationFolder(tmpUserFolder);

            FolderObjectClientBean tmpFolder = (FolderObjectClientBean) folderSessionFacade.create();

            // Now unpack the zip and write all files and folders
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry entry;
            boolean hadFiles = false;
            // Each entry becomes a file object named by the entry name directly inside tmpFolder.
            while ((entry = zis.getNextEntry()) != null) {
              hadFiles = true;
              String name = entry.getName();
              FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(sessionController);
              fileSessionFacade.setWithTransaction(true);
              fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
              fileSessionFacade.setDestinationFolder(tmpFolder);
              GlobalObjectClientBean savedObject = fileSessionFacade.create();

              // If several entries match, the last one wins. If none match, forwardId stays null
              // and the no-access page is shown even though the files were saved.
              if (name.startsWith("tmpFile_") && name.endsWith(".html")) {
                forwardId = "" + savedObject.getId();
              }

              ContentInterface conIn = (ContentInterface) savedObject;
              OutputStream os = conIn.getContentOutputStream();
              byte[] buf = new byte[1024];
              int len;
              // read returns -1 at the end of the current entry, so this copies only that entry in
              // chunks of up to 1024 bytes.
              while ((len = zis.read(buf)) >= 0) {
                os.write(buf, 0, len);
              }
              os.close();
            }
            // When the converter output is not a ZIP, getNextEntry finds no entry. The file is
            // then reopened, because the first stream has already been consumed by the ZIP reader.
            if (!hadFiles) {
              // There was no zip, so just upload the resulting file...
              is.close();
              is = new FileInputStream(tempFile);
              FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(sessionController);
              fileSessionFacade.setWithTransaction(true);
              fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,  "index.html");
              fileSessionFacade.setDestinationFolder(tmpFolder);
              fileSessionFacade.setContentStream(is);
              GlobalObjectClientBean savedObject = fileSessionFacade.create();
              forwardId = "" + savedObject.getId();
            }
            try {
              tempFile.delete();
            }
            catch(Exception any) {
              // Ignore
            }
            zis.close();
            // end() runs only after all objects are created. Clearing the handler afterwards stops
            // the finally block from aborting a finished transaction.
            transactionHandler.end();
            transactionHandler = null;
          }
        }
        // A null forwardId covers every failed path: a missing or non-content object, no temp
        // file, or no HTML entry.
        if (forwardId == null) {
          EditMaskNoAccessActionForm noAccessForm = new EditMaskNoAccessActionForm();
          noAccessForm.setMessage("valdator.roiwebui.htmlview.NotAble");

          request.setAttribute("EditMaskNoAccessActionForm", noAccessForm);
          actionForward = mapping.findForward("showEditMaskNoAccess");
        }
        else {
          actionForm.setForwardId(forwardId);
          actionForward = mapping.findForward("forwardToHtmlView");
        }
      }

      return actionForward;

    }
    catch (Exception any) {
      // The exception is logged, and WebHelper builds the error page that is returned as the
      // forward.
      any.printStackTrace(System.err);
      WebHelper webHelper = new WebHelper();
      return webHelper.generateErrorPage(mapping, request, any);
    }
    finally {
      try {
        if (transactionHandler != null) {
          // This runs only when the transaction was begun but not ended.
          transactionHandler.abort();
        }
      }
      catch(Exception any) {
        // Ignore
      }
      try {
        // is is still null when no conversion output was read, and the resulting exception is
        // swallowed here.
        is.close();
      }
      catch(Exception any) {
        // Ignore
      }
    }

  }

}
