/*
 * Imports an Outlook .msg file by converting it to a temporary eml file with MsgParser and running
 * that file through EmlParser into the file's first parent folder. The source object is passed to
 * the parser as the original message. The shared ContentTaskEmlConverter.rename step then names
 * the mail, schedules the source for deletion and relocates replies. Unlike the eml task, this
 * task does not catch exceptions, so they reach the caller.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.parser.mail.MsgParser;

import java.io.File;

/**
 * Converts a msg file and all attached files from this msg into valdator ROI objects.<br/>
 * The msg file will be deleted after import.
 *
 */
public class ContentTaskMsgConverter implements ContentTaskInterface {
  @Override
  public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete) throws Exception {
    if (((GlobalObjectClientBean) contentInterface).getClassName().equalsIgnoreCase(FileObjectClientBean.CLASS_NAME)) {
      File tmpFile = null;
      try {
        FolderObjectClientBean folder = null;
        try {
          folder = ((GlobalObjectClientBean) contentInterface).getParents()[0];
        } catch (Exception ex) {
        }
        if (folder != null) {
          MsgParser msgParser = new MsgParser();
          tmpFile = msgParser.parseAsTmpFile(contentInterface.getContentStream());
          // A null result means the msg could not be converted, and nothing is imported.
          if (tmpFile != null) {
            String orgName = ((GlobalObjectClientBean) contentInterface).getName();
            String mailStatus = "inbox";
            EmlParser emlParser = new EmlParser(sessionController);
            emlParser.setDestinationFolder(folder);
            emlParser.setOriginalMSG(contentInterface);
            emlParser.setInputFile(tmpFile);
            emlParser.setMailStatus(mailStatus);
            MailObjectClientBean mailObject = emlParser.doParse();
            ContentTaskEmlConverter.rename(sessionController, mailObject, orgName, folder, contentInterface);
          }
        }
      } finally {
        // The temporary file is removed on every path. Any exception from this step is swallowed,
        // including when no temporary file was created, so the import's own outcome reaches the
        // caller.
        try {
          tmpFile.delete();
        } catch (Exception ex) {
          // Hier darf nichts passieren
        }
      }
    }
  }
}
