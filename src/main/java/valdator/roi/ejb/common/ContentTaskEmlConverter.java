/*
 * Imports an e-mail stored as a file object into mail objects, then renames the mail, schedules
 * the source file for deletion and can move the mail next to the one it replies to. runTask feeds
 * the file's content stream to EmlParser, which creates the mail in the file's first parent
 * folder. rename then picks a configured name through setNewName and getNewName, and relocates the
 * mail when the original name carries an "ac_auto_" prefix. rename is public and static so that
 * the msg converter reuses the same post-processing.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.parser.mail.EmlParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts a eml file and all attached files from this eml into valdator ROI objects.<br/>
 * The eml file will be deleted after import.
 *
 */
public class ContentTaskEmlConverter implements ContentTaskInterface {
  @Override
  public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete) throws Exception {
    // Only file objects are converted; objects of other classes pass through untouched.
    if (((GlobalObjectClientBean) contentInterface).getClassName().equalsIgnoreCase(FileObjectClientBean.CLASS_NAME)) {
      File tmpFile = null;
      try {
        FolderObjectClientBean folder = null;
        try {
          // A missing or empty parent array throws here and is swallowed, which leaves folder null
          // so nothing is imported.
          folder = ((GlobalObjectClientBean) contentInterface).getParents()[0];
        } catch (Exception ex) {
        }
        if (folder != null) {
          String orgName = ((GlobalObjectClientBean) contentInterface).getName();
          String mailStatus = "inbox";
          EmlParser emlParser = new EmlParser(sessionController);
          emlParser.setDestinationFolder(folder);
          emlParser.setInputStream(contentInterface.getContentStream());
          emlParser.setMailStatus(mailStatus);
          MailObjectClientBean mailObject = emlParser.doParse();
          // The parser is cleaned up before rename runs but after the mail object has been
          // returned.
          emlParser.cleanUp();
          rename(sessionController, mailObject, orgName, folder, contentInterface);
        }
      } catch (Exception e) {
        // Failures are printed and not rethrown, so the caller sees the task as finished even when
        // parsing failed.
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Rename a mail object after import, if neccesary.
   *
   * @param sessionController the session controller to use
   * @param mailObject        the mail object
   * @param orgName           original name from file
   * @param folder            folder where the file was stored before import
   * @param contentInterface  original file
   * @throws Exception
   */
  public static void
    rename(SessionController sessionController, MailObjectClientBean mailObject, String orgName, FolderObjectClientBean folder, ContentInterface contentInterface)
      throws Exception {

    // The file gets the temporary name "<name>_<id>" before setNewName runs, so its own name does
    // not count as taken when parent.hasItem looks for a free name. For example, "Order.eml" with
    // id 42 becomes "Order.eml_42".
    String oldName = ((GlobalObjectClientBean) contentInterface).getName();
    ((GlobalObjectClientBean) contentInterface).setName(oldName + "_" + contentInterface.getId());
    String newName = setNewName(sessionController, mailObject, orgName, folder);

    ((GlobalObjectClientBean) contentInterface).setMainObject(mailObject);
    // newName is null when no name template is configured, which takes the else branch. When the
    // mail got exactly the file's old name, the file keeps its temporary name for the deferred
    // delete; otherwise the old name is put back and deleteDeferred(false) is used.
    if (oldName.equals(newName)) {
      ((GlobalObjectClientBean) contentInterface).deleteDeferred();
    } else {
      ((GlobalObjectClientBean) contentInterface).setName(oldName);
      ((GlobalObjectClientBean) contentInterface).deleteDeferred(false);
    }

    boolean moveReplyMail = false;
    boolean linkAttachments = false;
    try {
      // The longer prefix is tested first because "ac_auto_attachments_..." also starts with
      // "ac_auto_". That prefix enables both moving the reply and linking its attachments, while a
      // plain "ac_auto_" only moves the reply.
      if (orgName.startsWith("ac_auto_attachments_")) {
        moveReplyMail = true;
        linkAttachments = true;
      } else if (orgName.startsWith("ac_auto_")) moveReplyMail = true;
    } catch (Throwable t) {
    }

    if (moveReplyMail) {
      String inReplyTo = mailObject.getInReplayTo();
      // A null or blank In-Reply-To value means there is no earlier mail to join.
      if (inReplyTo != null && inReplyTo.trim().length() > 0) {
        try {
          // Looks up every mail whose RFC822MESSAGEID attribute equals the In-Reply-To value. Any
          // failure in the lookup or the move is swallowed, and the mail stays where it was
          // imported.
          SuperObjectClientBean[] mails = sessionController.getSuperObjectByAttribute(sessionController, "RFC822MESSAGEID", inReplyTo, false,
            sessionController.getClassObject(MailObjectClientBean.CLASS_NAME));
          if (mails != null) {
            boolean done = false;
            for (SuperObjectClientBean mail : mails) {
              // The new mail itself is skipped if the lookup returns it.
              if (!mail.getId().equals(mailObject.getId())) {
                GlobalObjectClientBean mailObj = (GlobalObjectClientBean) mail;
                FolderObjectClientBean[] parentsNew = ((GlobalObjectClientBean) mail).getParents();
                FolderObjectClientBean[] parentsOld = mailObject.getParents();
                // Only a matching mail that has parents is used. The new mail is taken out of all
                // its current folders and added to each folder of that mail.
                if (parentsNew != null) {
                  if (parentsOld != null) {
                    for (FolderObjectClientBean parent : parentsOld) {
                      parent.removeItem(mailObject);
                    }
                  }
                  if (parentsNew != null)
                    for (FolderObjectClientBean parent : parentsNew) {
                      parent.addItem(mailObject);
                      // The ACL is copied from each target folder in turn, so with several folders
                      // the last folder's ACL remains.
                      mailObject.setAcl(parent.getAcl());
                      if (linkAttachments) {
                        GlobalObjectClientBean[] mailAtta = mailObject.getMailAttachments();
                        if (mailAtta != null) {
                          for (GlobalObjectClientBean atta : mailAtta) {
                            // Each attachment gets a name that is unique across all target folders
                            // before it is added; a null result keeps its current name.
                            String newAttaName = atta.findUniqueNameInFolder(parentsNew);
                            if (newAttaName != null) atta.setName(newAttaName);
                            parent.addItem(atta);
                          }
                        }
                      }
                    }
                  done = true;
                }
              }
              // The loop stops after the first matching mail that was used for the move.
              if (done) return;
            }
          }
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Generate a new name for the mail object
   *
   * @param sessionController the session controller to use
   * @param mailObject        the mail object
   * @param orgName           the original name from eml file
   * @param parent            parent folder
   * @return new name for the mail object
   * @throws Exception
   */
  private static String setNewName(SessionController sessionController, MailObjectClientBean mailObject, String orgName, FolderObjectClientBean parent)
      throws Exception {
    // A missing property or any error while reading the MetaDb leaves the template null. The
    // method then returns null and the mail keeps the name the parser gave it.
    String newNameTemplate = null;
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();

      newNameTemplate =
        metaDb.getSimplePropertyValue(
            "MAIN_MODULE_MANAGEMENT/roi/control/contenttask/EML/NewName")[
            0];
    } catch (Throwable t) {
    }
    if (newNameTemplate != null) {
      // orgName must contain a dot, since without one substring(0, -1) throws. For example,
      // "Invoice.eml" gives extension "eml" and base name "Invoice".
      String extension = orgName.substring(orgName.lastIndexOf(".") + 1);
      String nameWOExt = orgName.substring(0, orgName.lastIndexOf("."));
      String subject = mailObject.getSubject();
      Date createDate = mailObject.getCreateDate();
      Date sentDate = mailObject.getSentDate();
      newNameTemplate = getNewName(newNameTemplate, extension, nameWOExt, subject, createDate, sentDate, mailObject.getId());
      StringUtils su = new StringUtils();
      // The filled template is reduced to a file-name-safe string before the extension is split
      // off again, so the result must still contain a dot.
      newNameTemplate = su.strReplaceToFilename(newNameTemplate);
      String ext = newNameTemplate.substring(newNameTemplate.lastIndexOf(".") + 1);
      String name = newNameTemplate.substring(0, newNameTemplate.lastIndexOf("."));

      int counter = 1;
      // A taken name gets a counter before the extension. If "Mail.eml" exists, "Mail (1).eml" is
      // tried, then "Mail (2).eml", until the folder has no item with that name.
      while (parent.hasItem(newNameTemplate)) {
        newNameTemplate = name + " (" + counter + ")." + ext;
        counter++;
      }

      // The mail object is renamed here; rename only compares the returned value.
      mailObject.setName(newNameTemplate);
      return newNameTemplate;
    }
    return null;
  }

  /**
   * simple test for name generator
   *
   * @param args
   */
  public static void main(String[] args) {
    try {
      new ContentTaskEmlConverter();
      // Fills a sample template that uses every placeholder and prints the result, for example
      // "<create>_<sent>_Dies ist eine Testmail_123456 [Testmail123].eml".
      String nameTmpl = "${CreateDate:yyyy.MM.dd_HHmm}_${SentDate:yyyy.MM.dd_HHmm}_${Subject}_${Id} [${OriginalName}].${Extension}";
      String name = getNewName(nameTmpl, "eml", "Testmail123", "Dies ist eine Testmail", new Date(), new Date(1000000000000l), new Long(123456));
      System.out.println("Name: " + name);
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  /**
   * Generate a new mail object name
   *
   * @param newNameTemplate template for new name
   * @param extension       extension
   * @param nameWOExt       file name without the extension
   * @param subject         subject from mail
   * @param createDate      create date from mail
   * @param sentDate        sent date from mail
   * @param id              id of mail object
   * @return new name for mail object
   * @throws Exception
   */
  private static String
    getNewName(String newNameTemplate, String extension, String nameWOExt, String subject, Date createDate, Date sentDate, Long id)
      throws Exception {
    String srchCreateDate = null;
    String fmtCreateDate = null;
    String srchSentDate = null;
    String fmtSentDate = null;
    // The search string and the SimpleDateFormat pattern are cut from the first occurrence of the
    // placeholder. "${CreateDate:" is 13 characters long, so "${CreateDate:yyyy.MM.dd}" yields the
    // pattern "yyyy.MM.dd" and that whole placeholder as the search string. A placeholder without
    // a closing brace makes substring throw.
    if (newNameTemplate.indexOf("${CreateDate:") != -1) {
      String frmt = newNameTemplate;
      int ind = frmt.indexOf("${CreateDate:");
      srchCreateDate = frmt.substring(ind, ind + 13);
      frmt = frmt.substring(ind + 13);
      frmt = frmt.substring(0, frmt.indexOf("}"));
      srchCreateDate += frmt + "}";
      fmtCreateDate = frmt;
    }
    if (newNameTemplate.indexOf("${SentDate:") != -1) {
      String frmt = newNameTemplate;
      int ind = frmt.indexOf("${SentDate:");
      // Same extraction for the sent date, using the 11-character prefix "${SentDate:".
      srchSentDate = frmt.substring(ind, ind + 11);
      frmt = frmt.substring(ind + 11);
      frmt = frmt.substring(0, frmt.indexOf("}"));
      srchSentDate += frmt + "}";
      fmtSentDate = frmt;
    }
    SimpleDateFormat sdfSD = null;
    if (fmtSentDate != null) sdfSD = new SimpleDateFormat(fmtSentDate);
    SimpleDateFormat sdfCD = null;
    if (fmtCreateDate != null) sdfCD = new SimpleDateFormat(fmtCreateDate);

    StringUtils su = new StringUtils();
    newNameTemplate = su.strReplace(newNameTemplate, "${Subject}", subject);
    newNameTemplate = su.strReplace(newNameTemplate, "${Extension}", extension);
    // A date is formatted only when its placeholder was found in the template.
    if (sdfCD != null) newNameTemplate = su.strReplace(newNameTemplate, srchCreateDate, sdfCD.format(createDate));
    if (sdfSD != null) newNameTemplate = su.strReplace(newNameTemplate, srchSentDate, sdfSD.format(sentDate));
    newNameTemplate = su.strReplace(newNameTemplate, "${OriginalName}", nameWOExt);
    // The id is inserted through string concatenation, so a null id becomes the text "null".
    newNameTemplate = su.strReplace(newNameTemplate, "${Id}", "" + id);

    return newNameTemplate;
  }
}
